// Stand-in for the e-signature SDK's message keys (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.cmssignature.bundle;

public enum E_KEYS {
	ONLY_LAST_USER_SIGNATURE_CAN_BE_UPGRADED
}
