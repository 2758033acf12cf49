// Stand-in for the e-signature SDK's reader and slot look-up. The device is a stand-in: one
// reader, shown when the system property smartcard.p12 names a PKCS#12 software token, holding
// a card while that file exists. No property, no reader.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.io.File;

import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.template.AkisTemplate;

public class SmartOp {
	public static final String READER = "Stand-in Card Reader";
	/** The stand-in card's answer to reset ("STAND-IN" in its historical bytes). */
	public static final String ATR = "3B8880015354414E442D494E";
	static final long SLOT = 1;

	static File token() {
		String path = System.getProperty("smartcard.p12");
		return path == null ? null : new File(path);
	}

	/** The names of the readers there are. */
	public static String[] getCardTerminals() {
		return token() == null ? new String[0] : new String[] { READER };
	}

	public static boolean isCardPresent(String terminal) {
		return READER.equals(terminal) && token() != null && token().isFile();
	}

	/** The slot of the card in the reader, and its type: the template's when its ATR is registered. */
	public static Pair<Long, CardType> getSlotAndCardType(String terminal) throws SmartCardException {
		if (!isCardPresent(terminal))
			throw new SmartCardException("Kart bulunamadı: " + terminal);
		return new Pair<>(SLOT, AkisTemplate.isKnownATR(ATR) ? AkisTemplate.CARD_TYPE : CardType.UNKNOWN);
	}

	/** The slot of the first card the library serves; the stand-in card answers to any library. */
	public static long findSlotNumber(CardType type) throws SmartCardException {
		if (!isCardPresent(READER))
			throw new SmartCardException("Kart bulunamadı (" + type + ")");
		return SLOT;
	}
}
