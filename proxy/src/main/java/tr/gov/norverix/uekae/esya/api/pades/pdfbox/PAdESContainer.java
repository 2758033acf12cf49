// Stand-in for the e-signature SDK's PAdES container (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.pades.pdfbox;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;

import tr.gov.norverix.uekae.esya.api.signature.Context;
import tr.gov.norverix.uekae.esya.api.signature.Signature;

public class PAdESContainer {
	PDDocument document;

	public DocSecurityStore getDocumentSecurityStore() {
		return null;
	}

	public Context getContext() {
		return null;
	}

	public List<Signature> getSignatures() {
		return new ArrayList<>();
	}

	void updatePDF() {
	}
}
