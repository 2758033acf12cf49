// Stand-in for the e-signature SDK's content-type attribute.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.security.cert.X509Certificate;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSAttributeTableGenerator;

public class ContentTypeAttr implements IAttribute {
	public Attribute toAttribute(Map<?, ?> params, X509Certificate signer) {
		return new Attribute(CMSAttributes.contentType, new DERSet((ASN1ObjectIdentifier) params.get(CMSAttributeTableGenerator.CONTENT_TYPE)));
	}
}
