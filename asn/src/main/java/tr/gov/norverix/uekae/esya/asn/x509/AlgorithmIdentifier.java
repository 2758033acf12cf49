/*
 * Reads an AlgorithmIdentifier through BouncyCastle; parameters such as an explicit NULL stay in
 * the kept octets.
 */
package tr.gov.norverix.uekae.esya.asn.x509;

import org.bouncycastle.asn1.ASN1Primitive;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL } */
public class AlgorithmIdentifier extends BcType<org.bouncycastle.asn1.x509.AlgorithmIdentifier> {
    @Override
    protected org.bouncycastle.asn1.x509.AlgorithmIdentifier parse(ASN1Primitive element) {
        // The value compares equal to a BouncyCastle AlgorithmIdentifier, as the cmp test's
        // protectionAlg check relies on.
        return org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(element);
    }
}
