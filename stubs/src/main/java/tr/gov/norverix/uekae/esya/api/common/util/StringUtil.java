// Stand-in for the e-signature SDK's string helpers.
package tr.gov.norverix.uekae.esya.api.common.util;

import org.bouncycastle.util.encoders.Hex;

public class StringUtil {
	public static String toHexString(byte[] data) {
		return Hex.toHexString(data);
	}
}
