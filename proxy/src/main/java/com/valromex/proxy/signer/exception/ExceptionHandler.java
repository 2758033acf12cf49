/*
 * Turns exceptions from the smart card and signing libraries into a display message and sorts them
 * into driver, card reconnect or PIN cases. getExceptionMessage dispatches on the exception type.
 * It unwraps ExecutionException and descends into causes, falling back to the exception's own
 * message. The three is…Exception checks first walk to the root cause with getOriginalException
 * and then test only that root. Apart from the logger, the only shared state is two constant code
 * lists.
 */
package com.valromex.proxy.signer.exception;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.LoginException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

import norverix.akis.cif.akisExceptions.AkisException;

public class ExceptionHandler {	
	
	private final static Logger logger = LoggerFactory.getLogger(ExceptionHandler.class);	
	
	/**
	 * isDriverRelatedException matches against these values; List.contains uses equals, so a
	 * message must equal a code exactly, not merely contain it.
	 */
	private static final List<String> driverRelatedExceptionMessages = Arrays.asList("0x80000006" , "CKR_TOKEN_NOT_RECOGNIZED", "SCARD_E_SHARING_VIOLATION");
	/**
	 * isCardReconnectRelatedException matches against these values; they share no entry with the
	 * driver list, so the same root exception never satisfies both checks.
	 */
	private static final List<String> cardReconnectRelatedException = Arrays.asList("0x8010000B" ,"CKR_FUNCTION_FAILED" , "SCARD_E_PROTO_MISMATCH");
	
	/**
	 * Only logs, at error level with the stack trace; it does nothing to recover.
	 */
	public static void handleException(Throwable exception) {
		logger.error("handling exception" , exception);
	}
	
	/**
	 * Logs the exception once at the outermost level, and only then recurses for the message.
	 */
	public static String handleAndGetExceptionMessage(Throwable exception) {
		handleException(exception);
		return getExceptionMessage(exception);
	}
	
	/**
	 * Follows getCause to the innermost throwable; e.g. an ExecutionException wrapping a
	 * SmartCardException wrapping a PKCS11Exception yields the PKCS11Exception.
	 */
	public static Throwable getOriginalException(Throwable exception) {
		if(exception.getCause() == null) {
			return exception;
		}
		return getOriginalException(exception.getCause());
	}
	
	/**
	 * Branches are tested top to bottom, so an exception that is an instance of several of these
	 * types is handled by the first matching branch.
	 */
	public static String getExceptionMessage(Throwable exception) {
		if(exception instanceof ExecutionException) {
			// The wrapper's own text is discarded and the cause's message is used.
			return getExceptionMessage(((ExecutionException) exception).getCause());
		}
		else if (exception instanceof SmartCardException) {
			return handleAndGet_SmartCardException_Message((SmartCardException) exception);
		}
		else if(exception instanceof LoginException) {
			return handleAndGet_LoginException_Message((LoginException) exception);
		}
		else if(exception instanceof ESYAException) {
			return handleAndGet_ESYAException_Message((ESYAException) exception);
		}
		else if(exception instanceof AkisException) {
			return handleAndGet_AkisException_Message((AkisException) exception);
		}
		// Prefers the localized message; if both are null the result is null.
		return coalesce(exception.getLocalizedMessage() , exception.getMessage()	);		
	}
	
	private static String handleAndGet_SmartCardException_Message(SmartCardException exception) {
		// When there is a cause, its message is used instead of this exception's own text.
		if(exception.getCause() != null) {
			return getExceptionMessage(exception.getCause());
		}
		return coalesce(exception.getLocalizedMessage() , exception.getMessage() );
	}
	
	private static String handleAndGet_LoginException_Message(LoginException exception) {
		// Unlike the other library branches, the cause is not followed here.
		return coalesce(exception.getLocalizedMessage() , exception.getMessage());
	}
	
	private static String handleAndGet_ESYAException_Message(ESYAException exception) {
		if(exception.getCause() != null) {
			return getExceptionMessage(exception.getCause());
		}
		return coalesce(exception.getLocalizedMessage() , exception.getMessage());
	}
	
	private static String handleAndGet_AkisException_Message(AkisException exception) {
		if(exception.getCause() != null) {
			return getExceptionMessage(exception.getCause());
		}
		// Reverses the usual order and prefers getMessage over getLocalizedMessage.
		String msg = coalesce(exception.getMessage() , exception.getLocalizedMessage());
		// This marker text is replaced with a fixed message; isPinRelatedException treats the same
		// marker as PIN-related. Any other message, including null, is returned unchanged.
		if(msg != null && msg.contains("ISTENILEN_ANAHTAR_YUKLU_DEGIL")) {
			return "Hatalı Pin";
		}
		return msg;
	}
	
	public static final boolean isDriverRelatedException(Throwable e) {
		// Only the root cause is checked; e.g. a root PKCS11Exception with message
		// "CKR_TOKEN_NOT_RECOGNIZED" gives true, while "CKR_FUNCTION_FAILED" gives false here but
		// true from isCardReconnectRelatedException.
		Throwable t = getOriginalException(e);
		if(t instanceof PKCS11Exception) {
			PKCS11Exception pkcs11Exception = (PKCS11Exception)t;
			if(driverRelatedExceptionMessages.contains(pkcs11Exception.getMessage())) {
				return true;
			}
		}
		// The class is compared by name string, so this class needs no import of it; a subclass
		// under another name would not match.
		if("sun.security.smartcardio.PCSCException".equals(t.getClass().getName())) {
			if(driverRelatedExceptionMessages.contains(t.getMessage())) {
				return true;
			}
		}
		return false;
	}
	
	public final static boolean isCardReconnectRelatedException(Throwable e) {
		Throwable t = getOriginalException(e);
		if(t instanceof PKCS11Exception) {
			PKCS11Exception pkcs11Exception = (PKCS11Exception)t;
			if(cardReconnectRelatedException.contains(pkcs11Exception.getMessage())) {
				return true;
			}
		}
		if("sun.security.smartcardio.PCSCException".equals(t.getClass().getName())) {
			if(cardReconnectRelatedException.contains(t.getMessage())) {
				return true;
			}
		}
		return false;
	}
	
	public final static boolean isPinRelatedException(Throwable e) {
		Throwable t = getOriginalException(e);
		// Unlike the other checks, any exception type qualifies, and a substring match is used.
		if(t.getMessage() != null && t.getMessage().contains("ISTENILEN_ANAHTAR_YUKLU_DEGIL")) {
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T coalesce(T... items) {
	    for(T i : items) if(i != null) return i;
	    return null;
	}
}
