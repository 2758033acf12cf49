/*
 * Reads any GeneralName alternative through BouncyCastle; the context tag number, 0 to 8, picks
 * which one.
 */
package tr.gov.norverix.uekae.esya.asn.x509;

import org.bouncycastle.asn1.ASN1Primitive;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** GeneralName ::= CHOICE { otherName [0] .. registeredID [8] } */
public class GeneralName extends BcType<org.bouncycastle.asn1.x509.GeneralName> {
    @Override
    protected org.bouncycastle.asn1.x509.GeneralName parse(ASN1Primitive element) {
        return org.bouncycastle.asn1.x509.GeneralName.getInstance(element);
    }
}
