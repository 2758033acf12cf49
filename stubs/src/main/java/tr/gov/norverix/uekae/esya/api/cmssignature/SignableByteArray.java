// Stand-in for the e-signature SDK's signable content held in memory.
package tr.gov.norverix.uekae.esya.api.cmssignature;

public class SignableByteArray {
	private final byte[] data;

	public SignableByteArray(byte[] data) {
		this.data = data;
	}

	public byte[] getContentData() {
		return data;
	}
}
