/*
 * Tells the two CMS revocation alternatives apart by whether the element carries a tag, and parses
 * each with its BouncyCastle class.
 */
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.cms.OtherRevocationInfoFormat;
import org.bouncycastle.asn1.x509.CertificateList;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** RevocationInfoChoice ::= CHOICE { crl CertificateList, other [1] IMPLICIT OtherRevocationInfoFormat } */
public class RevocationInfoChoice extends BcType<ASN1Object> {
    @Override
    protected ASN1Object parse(ASN1Primitive element) {
        // A tagged element must be context-specific [1], else getInstance throws; false reads it
        // implicitly, the [1] replacing the SEQUENCE tag.
        if (element instanceof ASN1TaggedObject)
            return OtherRevocationInfoFormat.getInstance(
                    ASN1TaggedObject.getInstance(element, BERTags.CONTEXT_SPECIFIC, 1), false);
        // Untagged input is taken as a CRL.
        return CertificateList.getInstance(element);
    }
}
