/*
 * Reads a SEQUENCE OF BasicOCSPResponse; BouncyCastle checks every element, but the value keeps
 * them as plain ASN.1, not parsed responses.
 */
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** SEQUENCE OF BasicOCSPResponse */
public class _SeqOfBasicOCSPResponse extends BcType<ASN1Sequence> {
    @Override
    protected ASN1Sequence parse(ASN1Primitive element) {
        return sequenceOf(element, BasicOCSPResponse::getInstance);
    }
}
