// Stand-in for the e-signature SDK's signature algorithms; the name is the JCA signature name.
package tr.gov.norverix.uekae.esya.api.crypto.alg;

public enum SignatureAlg {
	RSA_SHA1("SHA1withRSA"), RSA_SHA256("SHA256withRSA");

	private final String name;

	SignatureAlg(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
