// Stand-in for the e-signature SDK's signed attribute: each one builds its BouncyCastle attribute.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.security.cert.X509Certificate;
import java.util.Map;

import org.bouncycastle.asn1.cms.Attribute;

public interface IAttribute {
	/** params are BouncyCastle's CMSAttributeTableGenerator parameters (content type, digest). */
	Attribute toAttribute(Map<?, ?> params, X509Certificate signer) throws Exception;
}
