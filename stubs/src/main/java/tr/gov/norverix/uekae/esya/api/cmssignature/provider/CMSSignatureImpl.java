// Stand-in for the e-signature SDK's CMS signature (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.cmssignature.provider;

import tr.gov.norverix.uekae.esya.api.cmssignature.signature.Signer;

public class CMSSignatureImpl {
	public Signer getSigner() {
		return null;
	}
}
