// Stand-in for the e-signature SDK's PDF document security store (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.pades.pdfbox;

import java.util.List;

import org.apache.pdfbox.cos.COSDictionary;

import tr.gov.norverix.uekae.esya.api.asn.ocsp.EOCSPResponse;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

public class DocSecurityStore {
	/**
	 * Set only by the constructor; getDss gives back this same dictionary, not a copy.
	 */
	private final COSDictionary dss;

	public DocSecurityStore(COSDictionary dss) {
		this.dss = dss;
	}

	public COSDictionary getDss() {
		return dss;
	}

	/**
	 * updateCertificates, updateCrls, updateOCSPs and updateVRIRecords all return at once, without
	 * touching dss or their argument.
	 */
	public void updateCertificates(List<ECertificate> certs) {
	}

	public void updateCrls(List<ECRL> crls) {
	}

	public void updateOCSPs(List<EOCSPResponse> ocsps) {
	}

	public void updateVRIRecords(COSDictionary vri) {
	}
}
