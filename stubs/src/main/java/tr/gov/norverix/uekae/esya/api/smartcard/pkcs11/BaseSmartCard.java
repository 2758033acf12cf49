// Stand-in for the e-signature SDK's smart card: the card is the PKCS#12 software token that
// SmartOp finds, its PIN the token's password. Certificates read without the PIN; keys sign
// only after a good login.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norverix.akis.cif.akisExceptions.AkisException;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;

public abstract class BaseSmartCard {
	private KeyStore session;
	private KeyStore unlocked;
	private char[] pin;

	public void openSession(long slot) throws SmartCardException {
		if (slot != SmartOp.SLOT || !SmartOp.isCardPresent(SmartOp.READER))
			throw new SmartCardException("CKR_SLOT_ID_INVALID");
		try {
			session = read(null);
		} catch (Exception e) {
			throw new SmartCardException("Kart okunamadı", e);
		}
	}

	public boolean isSessionActive() {
		return session != null;
	}

	public void closeSession() {
		logout();
		session = null;
	}

	public void login(String pin) throws ESYAException {
		checkSession();
		try {
			unlocked = read(pin.toCharArray());
			this.pin = pin.toCharArray();
		} catch (Exception e) {
			logout();
			throw new LoginException("CKR_PIN_INCORRECT", e);
		}
	}

	public void logout() {
		unlocked = null;
		pin = null;
	}

	/** The certificates of the card's keys that may sign (digitalSignature or nonRepudiation). */
	public List<byte[]> getSignatureCertificates() throws Exception {
		checkSession();
		List<byte[]> certs = new ArrayList<>();
		for (String alias : Collections.list(session.aliases())) {
			X509Certificate c = (X509Certificate) session.getCertificate(alias);
			boolean[] usage = c == null ? null : c.getKeyUsage();
			if (session.isKeyEntry(alias) && usage != null && (usage[0] || usage[1]))
				certs.add(c.getEncoded());
		}
		return certs;
	}

	/** A signer with the key of the certificate; it signs only while the card is logged in. */
	public BaseSigner getSigner(X509Certificate certificate, String algorithm) throws ESYAException {
		checkSession();
		String alias;
		try {
			alias = session.getCertificateAlias(certificate);
		} catch (Exception e) {
			alias = null;
		}
		if (alias == null)
			throw new SmartCardException("Sertifikanın anahtarı kartta yok");
		final String keyAlias = alias;
		return new BaseSigner() {
			public String getAlgorithmName() {
				return algorithm;
			}

			public byte[] sign(byte[] data) throws ESYAException {
				if (unlocked == null)
					throw new SmartCardException("CKR_USER_NOT_LOGGED_IN", new AkisException("ISTENILEN_ANAHTAR_YUKLU_DEGIL"));
				try {
					// Unlike a PKCS#11 card, which computes the signature on the token, this stub
					// takes the private key out of the PKCS#12 file using the PIN kept from login
					// and signs in the JVM.
					Signature s = Signature.getInstance(algorithm);
					s.initSign((PrivateKey) unlocked.getKey(keyAlias, pin));
					s.update(data);
					return s.sign();
				} catch (Exception e) {
					throw new SmartCardException("İmzalanamadı", e);
				}
			}
		};
	}

	private void checkSession() throws SmartCardException {
		if (session == null)
			throw new SmartCardException("CKR_SESSION_HANDLE_INVALID");
	}

	private static KeyStore read(char[] password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(SmartOp.token())) {
			ks.load(in, password);
		}
		return ks;
	}
}
