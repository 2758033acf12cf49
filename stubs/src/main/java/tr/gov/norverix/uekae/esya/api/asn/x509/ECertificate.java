// Stand-in for the e-signature SDK's X.509 certificate; parsing is handed on to the JDK and BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.x509;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class ECertificate {
	private final X509Certificate certificate;

	public ECertificate(byte[] encoded) throws ESYAException {
		try {
			certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
		} catch (Exception e) {
			throw new ESYAException("Sertifika çözülemedi", e);
		}
	}

	public X509Certificate asX509Certificate() {
		return certificate;
	}

	public Calendar getNotAfter() {
		Calendar c = Calendar.getInstance();
		c.setTime(certificate.getNotAfter());
		return c;
	}

	public EName getSubject() {
		return new EName(certificate.getSubjectX500Principal().getEncoded());
	}

	/** True when the QC statements extension holds the QcCompliance statement. */
	public boolean isQualifiedCertificate() {
		byte[] ext = certificate.getExtensionValue(Extension.qCStatements.getId());
		if (ext == null)
			return false;
		for (Object s : ASN1Sequence.getInstance(ASN1OctetString.getInstance(ext).getOctets()))
			if (ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance.equals(QCStatement.getInstance(s).getStatementId()))
				return true;
		return false;
	}
}
