// Stand-in for the e-signature SDK's card type: a PKCS#11 library name and a title.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

public class CardType {
	public static final CardType UNKNOWN = new CardType(null, "UNKNOWN");

	private final String libName;
	private final String name;

	public CardType(String libName, String name) {
		this.libName = libName;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
