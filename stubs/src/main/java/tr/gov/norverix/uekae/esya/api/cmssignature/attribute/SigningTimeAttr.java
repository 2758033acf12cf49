// Stand-in for the e-signature SDK's signing-time attribute.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Map;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;

public class SigningTimeAttr implements IAttribute {
	private final Calendar time;

	public SigningTimeAttr(Calendar time) {
		this.time = time;
	}

	public Attribute toAttribute(Map<?, ?> params, X509Certificate signer) {
		return new Attribute(CMSAttributes.signingTime, new DERSet(new Time(time.getTime())));
	}
}
