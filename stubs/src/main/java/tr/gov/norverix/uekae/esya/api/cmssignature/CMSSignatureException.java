// Stand-in for the e-signature SDK's CMS signature exception.
package tr.gov.norverix.uekae.esya.api.cmssignature;

import tr.gov.norverix.uekae.esya.api.signature.SignatureException;

public class CMSSignatureException extends SignatureException {
	public CMSSignatureException(String message) {
		super(message);
	}
}
