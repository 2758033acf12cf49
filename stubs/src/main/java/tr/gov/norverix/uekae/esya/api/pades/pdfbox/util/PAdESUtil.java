// Stand-in for the e-signature SDK's PAdES helpers (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.pades.pdfbox.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.ocsp.EOCSPResponse;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;

public class PAdESUtil {
	public static boolean isSupported(SignatureType type) {
		return false;
	}

	/** Whether the first level comes before the second. */
	public static boolean isPre(SignatureType first, SignatureType second) {
		return first.ordinal() < second.ordinal();
	}

	public static List<EOCSPResponse> wrap(List<EOCSPResponse> responses) {
		return new ArrayList<>(responses);
	}

	public static <T> List<T> removeDuplicates(List<T> items) {
		return new ArrayList<>(new LinkedHashSet<>(items));
	}
}
