/*
 * Reads a SubjectPublicKeyInfo through BouncyCastle; algorithm and key come back as one value
 * whose octets encode unchanged.
 */
package tr.gov.norverix.uekae.esya.asn.x509;

import org.bouncycastle.asn1.ASN1Primitive;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING } */
public class SubjectPublicKeyInfo extends BcType<org.bouncycastle.asn1.x509.SubjectPublicKeyInfo> {
    @Override
    protected org.bouncycastle.asn1.x509.SubjectPublicKeyInfo parse(ASN1Primitive element) {
        return org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(element);
    }
}
