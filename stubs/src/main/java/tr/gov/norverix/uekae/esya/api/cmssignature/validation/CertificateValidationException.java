// Stand-in for the e-signature SDK's certificate validation exception (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.cmssignature.validation;

import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;

public class CertificateValidationException extends CMSSignatureException {
	public CertificateValidationException(String message) {
		super(message);
	}

	public CertificateStatusInfo getCertStatusInfo() {
		return null;
	}
}
