// Stand-in for the e-signature SDK's card template: the ATRs that mark a card of its type.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.template;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;

public class AkisTemplate {
	public static final CardType CARD_TYPE = new CardType("akisp11", "Template card");

	private static final Set<String> ATRS = ConcurrentHashMap.newKeySet();

	public static void addATR(String atr) {
		ATRS.add(normalize(atr));
	}

	public static boolean isKnownATR(String atr) {
		return ATRS.contains(normalize(atr));
	}

	// "3B:8A 80..." and "3b8a80..." are the same ATR
	private static String normalize(String atr) {
		return atr.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
	}
}
