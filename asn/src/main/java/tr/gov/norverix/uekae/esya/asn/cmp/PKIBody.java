/*
 * Reads a CMP message body with BouncyCastle's PKIBody, which takes the alternative from the
 * explicit context tag.
 */
package tr.gov.norverix.uekae.esya.asn.cmp;

import org.bouncycastle.asn1.ASN1Primitive;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** PKIBody ::= CHOICE { ir [0] CertReqMessages, ... } (explicit tags) */
public class PKIBody extends BcType<org.bouncycastle.asn1.cmp.PKIBody> {
    @Override
    protected org.bouncycastle.asn1.cmp.PKIBody parse(ASN1Primitive element) {
        // Whatever getInstance throws, decode rethrows as Asn1Exception naming PKIBody.
        return org.bouncycastle.asn1.cmp.PKIBody.getInstance(element);
    }
}
