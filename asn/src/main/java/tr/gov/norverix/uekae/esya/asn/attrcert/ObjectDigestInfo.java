package tr.gov.norverix.uekae.esya.asn.attrcert;

import org.bouncycastle.asn1.ASN1Primitive;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** ObjectDigestInfo ::= SEQUENCE { digestedObjectType ENUMERATED, otherObjectTypeID OID OPTIONAL, digestAlgorithm, objectDigest BIT STRING } */
public class ObjectDigestInfo extends BcType<org.bouncycastle.asn1.x509.ObjectDigestInfo> {
    @Override
    protected org.bouncycastle.asn1.x509.ObjectDigestInfo parse(ASN1Primitive element) {
        return org.bouncycastle.asn1.x509.ObjectDigestInfo.getInstance(element);
    }
}
