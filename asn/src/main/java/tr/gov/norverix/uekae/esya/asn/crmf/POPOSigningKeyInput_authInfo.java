/*
 * Chooses the authInfo alternative by whether the element is tagged: a tagged element is the
 * sender name, anything else the MAC value.
 */
package tr.gov.norverix.uekae.esya.asn.crmf;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.crmf.PKMACValue;
import org.bouncycastle.asn1.x509.GeneralName;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** authInfo CHOICE { sender [0] GeneralName, publicKeyMAC PKMACValue }: value is a GeneralName or a PKMACValue */
public class POPOSigningKeyInput_authInfo extends BcType<ASN1Object> {
    @Override
    protected ASN1Object parse(ASN1Primitive element) {
        // Only context [0] is accepted; true unwraps it explicitly, as a tag on a CHOICE such as
        // GeneralName must be.
        if (element instanceof ASN1TaggedObject)
            return GeneralName.getInstance(ASN1TaggedObject.getInstance(element, BERTags.CONTEXT_SPECIFIC, 0), true);
        return PKMACValue.getInstance(element);
    }
}
