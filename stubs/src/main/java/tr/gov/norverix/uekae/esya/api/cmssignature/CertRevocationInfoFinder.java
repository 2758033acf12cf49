// Stand-in for the e-signature SDK's revocation data finder (compile-level, used only by PAdESUpgrader;
// no validation engine is made).
package tr.gov.norverix.uekae.esya.api.cmssignature;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import tr.gov.norverix.uekae.esya.api.asn.ocsp.EOCSPResponse;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;

public class CertRevocationInfoFinder {
	public CertRevocationInfoFinder(boolean online) {
	}

	public CertRevocationInfoFinder(CertificateStatusInfo status) {
	}

	/**
	 * Always throws in this stub, unlike the SDK's finder, which validates the certificate and
	 * gathers revocation data.
	 */
	public CertificateStatusInfo validateCertificate(ECertificate cert, Map<String, Object> params, Calendar time) throws CMSSignatureException {
		throw new CMSSignatureException("Sertifika doğrulama yok");
	}

	public List<ECertificate> getCertificates() {
		return new ArrayList<>();
	}

	public List<ECRL> getCRLs() {
		return new ArrayList<>();
	}

	public List<EOCSPResponse> getOCSPs() {
		return new ArrayList<>();
	}
}
