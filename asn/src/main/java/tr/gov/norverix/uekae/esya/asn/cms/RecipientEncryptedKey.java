/*
 * Reads one CMS RecipientEncryptedKey through BouncyCastle and keeps its octets for encoding.
 */
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1Primitive;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** RecipientEncryptedKey ::= SEQUENCE { rid KeyAgreeRecipientIdentifier, encryptedKey OCTET STRING } */
public class RecipientEncryptedKey extends BcType<org.bouncycastle.asn1.cms.RecipientEncryptedKey> {
    @Override
    protected org.bouncycastle.asn1.cms.RecipientEncryptedKey parse(ASN1Primitive element) {
        // A SEQUENCE without encryptedKey fails here, as the cms test's one-component element
        // shows.
        return org.bouncycastle.asn1.cms.RecipientEncryptedKey.getInstance(element);
    }
}
