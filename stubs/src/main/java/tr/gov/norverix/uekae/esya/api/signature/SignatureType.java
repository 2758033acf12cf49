// Stand-in for the e-signature SDK's signature levels (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.signature;

public enum SignatureType {
	ES_BES, ES_T, ES_XL, ES_A
}
