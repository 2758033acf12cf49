package tr.gov.norverix.uekae.esya.asn.crmf;

import org.bouncycastle.asn1.ASN1Primitive;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** CertReqMsg ::= SEQUENCE { certReq CertRequest, popo ProofOfPossession OPTIONAL, regInfo SEQUENCE OF AttributeTypeAndValue OPTIONAL } */
public class CertReqMsg extends BcType<org.bouncycastle.asn1.crmf.CertReqMsg> {
    @Override
    protected org.bouncycastle.asn1.crmf.CertReqMsg parse(ASN1Primitive element) {
        return org.bouncycastle.asn1.crmf.CertReqMsg.getInstance(element);
    }
}
