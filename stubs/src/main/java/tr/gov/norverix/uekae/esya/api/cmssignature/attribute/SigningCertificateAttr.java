// Stand-in for the e-signature SDK's ESS signing-certificate attribute (SHA-1 of the certificate).
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class SigningCertificateAttr implements IAttribute {
	public Attribute toAttribute(Map<?, ?> params, X509Certificate signer) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(signer.getEncoded());
		return new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificate, new DERSet(new SigningCertificate(new ESSCertID(hash))));
	}
}
