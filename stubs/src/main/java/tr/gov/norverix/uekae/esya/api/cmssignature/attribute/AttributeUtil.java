// Stand-in for the e-signature SDK's attribute helpers (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.util.ArrayList;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.cms.EAttribute;
import tr.gov.norverix.uekae.esya.api.asn.ocsp.EOCSPResponse;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

public class AttributeUtil {
	/**
	 * Each getter gives an empty list whatever the attributes hold, whereas the SDK extracts the
	 * values from them.
	 */
	public static List<ECertificate> getCertificates(List<EAttribute> attributes) {
		return new ArrayList<>();
	}

	public static List<ECRL> getCRLs(List<EAttribute> attributes) {
		return new ArrayList<>();
	}

	public static List<EOCSPResponse> getOCSPResponses(List<EAttribute> attributes) {
		return new ArrayList<>();
	}
}
