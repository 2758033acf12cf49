// Stand-in for the e-signature SDK's BES signer (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tr.gov.norverix.uekae.esya.api.asn.cms.EAttribute;

public class BES extends Signer {
	public List<EAttribute> findTSCertificateRevocationValues(EAttribute timeStamp, Map<String, Object> params) {
		return new ArrayList<>();
	}
}
