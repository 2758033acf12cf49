// Stand-in for the e-signature SDK's CMS SignedData builder; the CMS work is handed on to
// BouncyCastle, the signature value to the SDK signer (the card).
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.ContentTypeAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.MessageDigestAttr;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;

public class BaseSignedData {
	private byte[] content;
	private boolean encapsulated;
	private CMSSignedData signedData;

	/** encapsulated: the content goes inside the SignedData; otherwise the signature is detached. */
	public void addContent(SignableByteArray content, boolean encapsulated) {
		this.content = content.getContentData();
		this.encapsulated = encapsulated;
	}

	/**
	 * Signs the content now, with the given attributes as the signed attributes (content type and
	 * message digest are always there, as CMS requires).
	 */
	public void addSigner(ESignatureType type, ECertificate certificate, BaseSigner signer, List<IAttribute> attributes,
			Map<String, Object> params) throws ESYAException {
		if (content == null)
			throw new ESYAException("İmzalanacak içerik eklenmedi");
		X509Certificate cert = certificate.asX509Certificate();
		try {
			// Only the validity dates are checked here, and only unless the parameter is false;
			// the SDK's check before signing also validates the certificate path and revocation.
			if (params == null || !Boolean.FALSE.equals(params.get(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING)))
				cert.checkValidity();
			ContentSigner contentSigner = new ContentSigner() {
				private final ByteArrayOutputStream out = new ByteArrayOutputStream();

				public AlgorithmIdentifier getAlgorithmIdentifier() {
					return new DefaultSignatureAlgorithmIdentifierFinder().find(signer.getAlgorithmName());
				}

				public OutputStream getOutputStream() {
					return out;
				}

				public byte[] getSignature() {
					try {
						return signer.sign(out.toByteArray());
					} catch (ESYAException e) {
						throw new RuntimeOperatorException("İmzalanamadı", e);
					}
				}
			};
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.setSignedAttributeGenerator(p -> signedAttributes(p, attributes, cert)).build(contentSigner, cert));
			generator.addCertificate(new JcaX509CertificateHolder(cert));
			// Each call builds a new SignedData holding only this signer and ignores type, unlike
			// the SDK, which adds a further signer of the given type.
			signedData = generator.generate(new CMSProcessableByteArray(content), encapsulated);
		} catch (Exception e) {
			throw new ESYAException("İmza eklenemedi", e);
		}
	}

	private static AttributeTable signedAttributes(Map<?, ?> params, List<IAttribute> attributes, X509Certificate cert) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		try {
			for (IAttribute a : attributes)
				v.add(a.toAttribute(params, cert));
			AttributeTable table = new AttributeTable(v);
			if (table.get(CMSAttributes.contentType) == null)
				table = table.add(CMSAttributes.contentType, new ContentTypeAttr().toAttribute(params, cert).getAttrValues().getObjectAt(0));
			if (table.get(CMSAttributes.messageDigest) == null)
				table = table.add(CMSAttributes.messageDigest, new MessageDigestAttr().toAttribute(params, cert).getAttrValues().getObjectAt(0));
			return table;
		} catch (Exception e) {
			throw new IllegalArgumentException("İmzalı öznitelik oluşturulamadı", e);
		}
	}

	/** The DER of the CMS ContentInfo holding the SignedData. */
	public byte[] getEncoded() throws ESYAException {
		if (signedData == null)
			throw new ESYAException("İmzacı eklenmedi");
		try {
			return signedData.getEncoded("DER");
		} catch (Exception e) {
			throw new ESYAException("Kodlanamadı", e);
		}
	}
}
