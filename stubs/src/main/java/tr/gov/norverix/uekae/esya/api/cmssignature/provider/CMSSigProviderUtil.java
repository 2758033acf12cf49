// Stand-in for the e-signature SDK's provider helpers (compile-level, used only by PAdESUpgrader).
package tr.gov.norverix.uekae.esya.api.cmssignature.provider;

import java.util.HashMap;
import java.util.Map;

import tr.gov.norverix.uekae.esya.api.signature.Context;

public class CMSSigProviderUtil {
	public static Map<String, Object> toSignatureParameters(Context context) {
		return new HashMap<>();
	}
}
