// Stand-in for the e-signature SDK's X.500 name; handed on to BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.x509;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class EName {
	private final X500Name name;

	public EName(byte[] encoded) {
		name = X500Name.getInstance(encoded);
	}

	/** E.g. C=TR,SERIALNUMBER=12345678950,CN=TEST KULLANICI */
	@Override
	public String toString() {
		return X500Name.getInstance(BCStyle.INSTANCE, name).toString();
	}
}
