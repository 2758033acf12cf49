package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1Primitive;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** OtherRevVals ::= SEQUENCE { otherRevValType OBJECT IDENTIFIER, otherRevVals ANY DEFINED BY otherRevValType } */
public class OtherRevVals extends BcType<org.bouncycastle.asn1.esf.OtherRevVals> {
    @Override
    protected org.bouncycastle.asn1.esf.OtherRevVals parse(ASN1Primitive element) {
        return org.bouncycastle.asn1.esf.OtherRevVals.getInstance(element);
    }
}
