// Stand-in for the e-signature SDK's ESS signing-certificate-v2 attribute (SHA-256 of the certificate).
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class SigningCertificateV2Attr implements IAttribute {
	public Attribute toAttribute(Map<?, ?> params, X509Certificate signer) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(signer.getEncoded());
		return new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(new ESSCertIDv2(hash))));
	}
}
