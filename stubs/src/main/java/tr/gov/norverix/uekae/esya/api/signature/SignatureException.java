// Stand-in for the e-signature SDK's signature exception.
package tr.gov.norverix.uekae.esya.api.signature;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class SignatureException extends ESYAException {
	public SignatureException(String message) {
		super(message);
	}

	public SignatureException(String message, Throwable cause) {
		super(message, cause);
	}
}
