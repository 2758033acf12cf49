/*
 * Reads a SEQUENCE OF Attribute, checking each element with BouncyCastle while keeping the raw
 * sequence as the value.
 */
package tr.gov.norverix.uekae.esya.asn.attrcert;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.Attribute;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** SEQUENCE OF Attribute */
public class _SeqOfAttribute extends BcType<ASN1Sequence> {
    @Override
    protected ASN1Sequence parse(ASN1Primitive element) {
        // One element that Attribute.getInstance refuses fails the whole decode.
        return sequenceOf(element, Attribute::getInstance);
    }
}
