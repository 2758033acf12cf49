// Stand-in for the e-signature SDK's messages (compile-level, used only by PAdESUpgrader): the key's name.
package tr.gov.norverix.uekae.esya.api.cmssignature.bundle;

public class CMSSignatureI18n {
	public static String getMsg(E_KEYS key) {
		return key.name();
	}
}
