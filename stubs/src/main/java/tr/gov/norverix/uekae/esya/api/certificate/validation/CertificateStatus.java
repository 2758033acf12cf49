// Stand-in for the e-signature SDK's certificate status (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.certificate.validation;

public enum CertificateStatus {
	VALID
}
