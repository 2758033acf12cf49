package tr.gov.norverix.uekae.esya.asn.attrcert;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;

import tr.gov.norverix.uekae.esya.asn.BcType;

/** Target ::= CHOICE { targetName [0] GeneralName, targetGroup [1] GeneralName, targetCert [2] TargetCert }: value is a BouncyCastle Target, or the tagged element for targetCert */
public class Target extends BcType<ASN1Object> {
    /** Set for the targetCert alternative. */
    public TargetCert targetCert;

    @Override
    protected ASN1Object parse(ASN1Primitive element) throws Exception {
        targetCert = null;
        ASN1TaggedObject choice = ASN1TaggedObject.getInstance(element, BERTags.CONTEXT_SPECIFIC);
        if (choice.getTagNo() != 2)
            return org.bouncycastle.asn1.x509.Target.getInstance(choice);
        // BouncyCastle has no TargetCert: this package's TargetCert reads it
        targetCert = new TargetCert();
        byte[] sequence = choice.getBaseUniversal(false, BERTags.SEQUENCE).getEncoded();
        targetCert.decode(new Asn1BerDecodeBuffer(sequence), true, 0);
        return choice;
    }
}
