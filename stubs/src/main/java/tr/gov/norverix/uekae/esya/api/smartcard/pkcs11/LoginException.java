// Stand-in for the e-signature SDK's card login exception (a refused PIN).
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class LoginException extends ESYAException {
	public LoginException(String message, Throwable cause) {
		super(message, cause);
	}
}
