/*
 * Reads PKIFreeText through BouncyCastle's class, and the kept octets are encoded back unchanged.
 */
package tr.gov.norverix.uekae.esya.asn.cmp;

import org.bouncycastle.asn1.ASN1Primitive;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String */
public class PKIFreeText extends BcType<org.bouncycastle.asn1.cmp.PKIFreeText> {
    @Override
    protected org.bouncycastle.asn1.cmp.PKIFreeText parse(ASN1Primitive element) {
        // The value's getStringAtUTF8(0) gives the first string, as the cmp test checks.
        return org.bouncycastle.asn1.cmp.PKIFreeText.getInstance(element);
    }
}
