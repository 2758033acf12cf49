package tr.gov.norverix.uekae.esya.asn.cmp;

import org.bouncycastle.asn1.ASN1Primitive;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** CMPCertificate ::= CHOICE { x509v3PKCert Certificate, ... } */
public class CMPCertificate extends BcType<org.bouncycastle.asn1.cmp.CMPCertificate> {
    /** Read by PKIHeader's decode; it refuses the header when this is not 0. */
    public static int a;

    @Override
    protected org.bouncycastle.asn1.cmp.CMPCertificate parse(ASN1Primitive element) {
        return org.bouncycastle.asn1.cmp.CMPCertificate.getInstance(element);
    }
}
