// Stand-in for the e-signature SDK's PDFBox helpers (compile-level, used only by PAdESUpgrader; the
// stand-ins don't depend on PDFBox, so the array's type is left to the caller).
package tr.gov.norverix.uekae.esya.api.pades.pdfbox.util;

import java.util.List;

public class PDFBoxUtil {
	public static <T> T createCOSArray(List<?> items) {
		return null;
	}
}
