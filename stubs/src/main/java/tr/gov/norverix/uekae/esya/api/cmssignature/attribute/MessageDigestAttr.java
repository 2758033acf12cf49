// Stand-in for the e-signature SDK's message-digest attribute.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.security.cert.X509Certificate;
import java.util.Map;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSAttributeTableGenerator;

public class MessageDigestAttr implements IAttribute {
	public Attribute toAttribute(Map<?, ?> params, X509Certificate signer) {
		return new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString((byte[]) params.get(CMSAttributeTableGenerator.DIGEST))));
	}
}
