/*
 * A second lazily created single-instance subclass of Communicator. It adds nothing to the
 * inherited hash and token, and its values are kept apart from SoapCommunicator's instance.
 */
package com.valromex.proxy.communicators;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UyapComminicator extends Communicator{

	private static final Logger log = LoggerFactory.getLogger(UyapComminicator.class);
	
    private static UyapComminicator instance = null;
    
    private UyapComminicator() {
    	
    }
    
    public static UyapComminicator getInstance() {
   		if (instance == null) {
   			instance = new UyapComminicator();
   		}
   		return instance;
     }
}
