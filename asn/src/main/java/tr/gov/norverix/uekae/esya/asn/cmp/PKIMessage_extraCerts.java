package tr.gov.norverix.uekae.esya.asn.cmp;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** extraCerts SEQUENCE SIZE (1..MAX) OF CMPCertificate (PKIMessage reads and writes its [1] tag) */
public class PKIMessage_extraCerts extends BcType<ASN1Sequence> {
    @Override
    protected ASN1Sequence parse(ASN1Primitive element) {
        return sequenceOf(element, org.bouncycastle.asn1.cmp.CMPCertificate::getInstance);
    }
}
