// Stand-in for the e-signature SDK's PDF timestamp signer (compile-level, used only by PAdESUpgrader; no timestamp engine is made).
package tr.gov.norverix.uekae.esya.api.pades.pdfbox;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;

import tr.gov.norverix.uekae.esya.api.signature.Context;

public class TSSignatureInterface implements SignatureInterface {
	public TSSignatureInterface(Context context) {
	}

	public byte[] sign(InputStream content) throws IOException {
		throw new IOException("Zaman damgası sunucusu yok");
	}
}
