// Stand-in for the e-signature SDK's certificate validation result (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate;

import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;

public class CertificateStatusInfo {
	public CertificateStatus getCertificateStatus() {
		return null;
	}

	public String getDetailedMessage() {
		return null;
	}
}
