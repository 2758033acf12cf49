// Stand-in for the e-signature SDK's CMS signer info (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.cms.EAttribute;

public class Signer {
	public List<EAttribute> getUnsignedAttribute(ASN1ObjectIdentifier type) {
		return new ArrayList<>();
	}
}
