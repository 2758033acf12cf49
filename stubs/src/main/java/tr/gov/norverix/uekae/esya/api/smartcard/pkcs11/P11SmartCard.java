// Stand-in for the e-signature SDK's PKCS#11 smart card (see BaseSmartCard); the stand-in card
// answers to any card type's library.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

public class P11SmartCard extends BaseSmartCard {
	public P11SmartCard(CardType cardType) {
	}
}
