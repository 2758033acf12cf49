// Stand-in for the e-signature SDK's signer-location attribute (OID 1.2.840.113549.1.9.16.2.17).
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.security.cert.X509Certificate;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.esf.SignerLocation;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class SignerLocationAttr implements IAttribute {
	private final String country;
	private final String locality;
	private final String[] postalAddress;

	public SignerLocationAttr(String country, String locality, String[] postalAddress) {
		this.country = country;
		this.locality = locality;
		this.postalAddress = postalAddress;
	}

	public Attribute toAttribute(Map<?, ?> params, X509Certificate signer) {
		ASN1EncodableVector postal = new ASN1EncodableVector();
		if (postalAddress != null)
			for (String line : postalAddress)
				postal.add(new DERUTF8String(line));
		SignerLocation location = new SignerLocation(utf8(country), utf8(locality), postalAddress == null ? null : new DERSequence(postal));
		return new Attribute(PKCSObjectIdentifiers.id_aa_ets_signerLocation, new DERSet(location));
	}

	private static DERUTF8String utf8(String s) {
		return s == null ? null : new DERUTF8String(s);
	}
}
