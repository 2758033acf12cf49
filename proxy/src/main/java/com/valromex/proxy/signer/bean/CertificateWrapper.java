package com.valromex.proxy.signer.bean;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

/**
 * A signer certificate read from the smart card.
 */
public class CertificateWrapper {

    private final ECertificate certificate;

    public CertificateWrapper(ECertificate certificate) {
        this.certificate = certificate;
    }

    public ECertificate getCertificate() {
        return certificate;
    }

    /**
     * The subject's SERIALNUMBER: the holder's identity number; null when the subject has none.
     */
    public String getCertSerial() {
        X500Name subject = X500Name.getInstance(certificate.asX509Certificate().getSubjectX500Principal().getEncoded());
        RDN[] rdns = subject.getRDNs(BCStyle.SERIALNUMBER);
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }
}
