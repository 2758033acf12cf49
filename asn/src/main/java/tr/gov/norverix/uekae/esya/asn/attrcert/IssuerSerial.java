/*
 * Reads an attribute certificate's IssuerSerial through BouncyCastle, so BcType can keep its
 * octets and write them back unchanged.
 */
package tr.gov.norverix.uekae.esya.asn.attrcert;

import org.bouncycastle.asn1.ASN1Primitive;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** IssuerSerial ::= SEQUENCE { issuer GeneralNames, serial CertificateSerialNumber, issuerUID UniqueIdentifier OPTIONAL } */
public class IssuerSerial extends BcType<org.bouncycastle.asn1.x509.IssuerSerial> {
    @Override
    protected org.bouncycastle.asn1.x509.IssuerSerial parse(ASN1Primitive element) {
        // Whatever getInstance throws on a malformed SEQUENCE, decode rethrows as an
        // Asn1Exception.
        return org.bouncycastle.asn1.x509.IssuerSerial.getInstance(element);
    }
}
