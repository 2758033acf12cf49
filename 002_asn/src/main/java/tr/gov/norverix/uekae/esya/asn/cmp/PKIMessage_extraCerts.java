package tr.gov.norverix.uekae.esya.asn.cmp;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** extraCerts [1] SEQUENCE SIZE (1..MAX) OF CMPCertificate, with its tag (PKIMessage leaves the tag to it) */
public class PKIMessage_extraCerts extends BcType<ASN1Sequence> {
    @Override
    protected ASN1Sequence parse(ASN1Primitive element) {
        return sequenceOf(ASN1TaggedObject.getInstance(element, BERTags.CONTEXT_SPECIFIC, 1).getExplicitBaseObject(),
                org.bouncycastle.asn1.cmp.CMPCertificate::getInstance);
    }
}
