// Stand-in for the e-signature SDK's digest algorithms; the name is the JCA digest name.
package tr.gov.norverix.uekae.esya.api.crypto.alg;

public enum DigestAlg {
	SHA1("SHA-1");

	private final String name;

	DigestAlg(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
