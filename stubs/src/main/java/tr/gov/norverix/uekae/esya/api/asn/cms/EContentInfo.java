// Stand-in for the e-signature SDK's CMS ContentInfo (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.asn.cms;

public class EContentInfo {
	private final byte[] encoded;

	public EContentInfo(byte[] encoded) {
		this.encoded = encoded;
	}

	public byte[] getEncoded() {
		return encoded;
	}
}
