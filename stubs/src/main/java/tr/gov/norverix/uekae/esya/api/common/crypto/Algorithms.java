// Stand-in for the e-signature SDK's algorithm names.
package tr.gov.norverix.uekae.esya.api.common.crypto;

import tr.gov.norverix.uekae.esya.api.crypto.alg.SignatureAlg;

public class Algorithms {
	public static final String SIGNATURE_RSA_SHA1 = SignatureAlg.RSA_SHA1.getName();
	public static final String SIGNATURE_RSA_SHA256 = SignatureAlg.RSA_SHA256.getName();
}
