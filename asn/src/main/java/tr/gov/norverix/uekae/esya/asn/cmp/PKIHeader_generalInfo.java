package tr.gov.norverix.uekae.esya.asn.cmp;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** generalInfo [8] SEQUENCE SIZE (1..MAX) OF InfoTypeAndValue, with its tag (PKIHeader leaves the tag to it) */
public class PKIHeader_generalInfo extends BcType<ASN1Sequence> {
    @Override
    protected ASN1Sequence parse(ASN1Primitive element) {
        return sequenceOf(ASN1TaggedObject.getInstance(element, BERTags.CONTEXT_SPECIFIC, 8).getExplicitBaseObject(),
                InfoTypeAndValue::getInstance);
    }
}
