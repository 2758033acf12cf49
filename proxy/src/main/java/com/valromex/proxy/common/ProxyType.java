/*
 * Names the proxying mode; SoapCommunicator sends the chosen constant's name as its "proxy"
 * request header.
 */
package com.valromex.proxy.common;

public enum ProxyType {

	prepare,
	
	response,
	
	use
	
}
