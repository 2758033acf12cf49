// Stand-in for the e-signature SDK's signature types; only BES is made.
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

public enum ESignatureType {
	TYPE_BES
}
