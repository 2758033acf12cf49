/*
 * Reads a SEQUENCE OF CertificateList; BouncyCastle checks each CRL, and the value keeps the
 * sequence's raw elements.
 */
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.CertificateList;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** SEQUENCE OF CertificateList */
public class _SeqOfCertificateList extends BcType<ASN1Sequence> {
    @Override
    protected ASN1Sequence parse(ASN1Primitive element) {
        return sequenceOf(element, CertificateList::getInstance);
    }
}
