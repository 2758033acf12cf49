// Stand-in for the e-signature SDK's signing parameter names.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

public class EParameters {
	/** Boolean: check the signer certificate's validity dates before signing (default true). */
	public static final String P_VALIDATE_CERTIFICATE_BEFORE_SIGNING = "P_VALIDATE_CERTIFICATE_BEFORE_SIGNING";
}
