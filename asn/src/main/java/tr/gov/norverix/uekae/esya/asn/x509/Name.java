/*
 * Reads an X.500 Name as a BouncyCastle X500Name, and the kept octets re-encode unchanged.
 */
package tr.gov.norverix.uekae.esya.asn.x509;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.X500Name;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** Name ::= SEQUENCE OF RelativeDistinguishedName */
public class Name extends BcType<X500Name> {
    @Override
    protected X500Name parse(ASN1Primitive element) {
        return X500Name.getInstance(element);
    }
}
