// Stand-in for the e-signature SDK's PAdES signature (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.pades.pdfbox;

import java.util.Calendar;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;

public class PAdESSignature implements Signature {
	/**
	 * These fields are package-private, so only classes in this package can set them;
	 * getPdfFieldName answers null until one does.
	 */
	int index;
	String pdfFieldName;

	/**
	 * canBeUpgradable, hasVRI and isTimestamp always answer false, and every object getter except
	 * getPdfFieldName answers null.
	 */
	public boolean canBeUpgradable() {
		return false;
	}

	public PAdESContainer getContainer() {
		return null;
	}

	public SignatureType getSignatureType() {
		return null;
	}

	public boolean hasVRI() {
		return false;
	}

	public ECertificate getSignerCertificate() {
		return null;
	}

	public String getPdfFieldName() {
		return pdfFieldName;
	}

	public boolean isTimestamp() {
		return false;
	}

	public Calendar getTimeStampTime() {
		return null;
	}

	public Object getUnderlyingObject() {
		return null;
	}
}
