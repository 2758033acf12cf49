/*
 * Holds a hash and a token shared with subclasses. Both start null, and each is...Set check only
 * tests for null, so setting a value back to null clears it.
 */
package com.valromex.proxy.communicators;

public abstract class Communicator {

	protected String hash = null;
	
	protected String token = null;
	
	public void setHash(String s) {
		hash = s;
	}
	
	public void setToken(String s) {
		token = s;
	}
	
	public boolean isTokenSet() {
		return token != null;
	}
	
	public boolean isHashSet() {
		return hash != null;
	}
	
	public String getHash() {
		return hash;
	}
	
	public String getToken() {
		return token;
	}
}
