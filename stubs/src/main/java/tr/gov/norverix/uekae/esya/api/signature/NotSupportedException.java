// Stand-in for the e-signature SDK's "not supported" signature exception.
package tr.gov.norverix.uekae.esya.api.signature;

public class NotSupportedException extends SignatureException {
	public NotSupportedException(String message) {
		super(message);
	}
}
