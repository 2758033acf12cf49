// Stand-in for the e-signature SDK's APDU smart card access; the stand-in card has no APDU
// interface, so callers go the PKCS#11 way.
package tr.gov.norverix.uekae.esya.api.smartcard.apdu;

import javax.smartcardio.CardTerminal;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.BaseSmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public class APDUSmartCard extends BaseSmartCard {
	public static boolean isSupported(String terminal) {
		return false;
	}

	public void openSession(CardTerminal terminal) throws SmartCardException {
		throw new SmartCardException("APDU desteklenmiyor: " + terminal.getName());
	}
}
