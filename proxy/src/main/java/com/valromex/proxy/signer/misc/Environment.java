/*
 * Reads operating system and Java details from system properties. It keeps the user home, the
 * upper-cased OS name with a Windows flag, and a Java specification version that is parsed on
 * first request and cached.
 */
package com.valromex.proxy.signer.misc;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Environment {		

	public static final String userhome = System.getProperty("user.home");
	
	/**
	 * 0 means not yet parsed; a failed parse leaves it 0, so the next call tries again.
	 */
	public static double JAVASPECVERSION = 0;
	private static Logger logger = LoggerFactory.getLogger(Environment.class);
	
	/**
	 * Locale.US keeps the case conversion independent of the default locale, so the WINDOWS and
	 * LINUX checks behave the same everywhere.
	 */
	public static String OSNAME = System.getProperty("os.name").toUpperCase(Locale.US);
	public static boolean isWindoz = (OSNAME.indexOf("WINDOWS") != -1); 
	
	public static final double JAVASPEC_16 = 1.6;
	
	public static double getJAVASPECVersion(){
		logger.info("getJAVASPECVersion() <<<<<");
		if (JAVASPECVERSION == 0) {
			try {
				// E.g. "1.8" parses to 1.8, comparable with JAVASPEC_16, and "11" parses to 11.0.
				JAVASPECVERSION = new Double(System.getProperty("java.specification.version"));
			
				logger.info("java version : " + System.getProperty("java.version"));
				logger.info("java specification version : " + JAVASPECVERSION);			
			}
			catch(Exception ex) {
				logger.error("unknown Java version. ");
			}
		}
		logger.info("getJAVASPECVersion() >>>>>");
		return JAVASPECVERSION;
	}
	
	/**
	  * Controls if OS is Linux or not.
	  * 
	  * @return boolean
	  */
	public static boolean isLinux() {
		// Overwrites the shared OSNAME, but isWindoz is not recomputed.
		OSNAME = System.getProperty("os.name").toUpperCase(Locale.US);		
		return (OSNAME.indexOf("LINUX") != -1);
	}
}
