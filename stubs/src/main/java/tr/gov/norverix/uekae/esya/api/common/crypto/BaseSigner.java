// Stand-in for the e-signature SDK's signer: signs data with a key it holds (a card key here).
package tr.gov.norverix.uekae.esya.api.common.crypto;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public interface BaseSigner {
	/** The JCA name of the signature algorithm, e.g. SHA256withRSA. */
	String getAlgorithmName();

	/** Hashes and signs the data. */
	byte[] sign(byte[] data) throws ESYAException;
}
