/*
 * Reads a DirectoryString with BouncyCastle, which takes the string type from the element's
 * universal tag.
 */
package tr.gov.norverix.uekae.esya.asn.x509;

import org.bouncycastle.asn1.ASN1Primitive;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** DirectoryString ::= CHOICE { teletexString, printableString, universalString, utf8String, bmpString } */
public class DirectoryString extends BcType<org.bouncycastle.asn1.x500.DirectoryString> {
    @Override
    protected org.bouncycastle.asn1.x500.DirectoryString parse(ASN1Primitive element) {
        // Whatever getInstance throws, decode rethrows as an Asn1Exception naming DirectoryString.
        return org.bouncycastle.asn1.x500.DirectoryString.getInstance(element);
    }
}
