// Stand-in for the e-signature SDK's base exception.
package tr.gov.norverix.uekae.esya.api.common;

public class ESYAException extends Exception {
	public ESYAException(String message) {
		super(message);
	}

	public ESYAException(String message, Throwable cause) {
		super(message, cause);
	}
}
