/*
 * Checked exception that carries the raw server response that failed to parse; the getter returns
 * that text with angle brackets escaped as HTML entities.
 */
package com.valromex.proxy.common;

public class ResponseParseException extends Exception {
	
	private String actualResponse;
	
    public ResponseParseException(String msg, String actualResponse) {
        super(msg);
        this.actualResponse = actualResponse;
    }
    
    public void setActualResponse(String actualResponse) {
        this.actualResponse = actualResponse;
    }
    
    public String getActualResponse() {
        return actualResponse.replace("<", "&lt;").replace(">", "&gt;");
    }
}
