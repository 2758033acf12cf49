/*
 * Builds ASN.1 values with BouncyCastle, encodes them, and has roundTrip check that this package's
 * decoders read every octet, write the same octets back and print the result. refused pairs
 * malformed input with the exception class it expects, subclasses included. The shared constants
 * and the certificate() and crl() builders give repeatable inputs, so a freshly built value can
 * serve as the expected one. Apart from the per-module cases, separate tests cover long and
 * indefinite lengths, tag classes and element order.
 */
package tr.gov.norverix.uekae.esya.asn;

import static org.junit.jupiter.api.Assertions.*;

import com.objsys.asn1j.runtime.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyAgreeRecipientIdentifier;
import org.bouncycastle.asn1.cms.OtherRevocationInfoFormat;
import org.bouncycastle.asn1.cms.RecipientEncryptedKey;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.esf.OtherRevVals;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.ocsp.ResponseData;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.DirectoryString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.junit.jupiter.api.Test;

import tr.gov.norverix.uekae.esya.asn.attrcert.ACClearAttrs;
import tr.gov.norverix.uekae.esya.asn.attrcert.SvceAuthInfo;
import tr.gov.norverix.uekae.esya.asn.attrcert.TargetCert;
import tr.gov.norverix.uekae.esya.asn.attrcert.Targets;
import tr.gov.norverix.uekae.esya.asn.cmp.PKIHeader;
import tr.gov.norverix.uekae.esya.asn.cmp.PKIMessage;
import tr.gov.norverix.uekae.esya.asn.cmp.PKIMessage_extraCerts;
import tr.gov.norverix.uekae.esya.asn.cmp.ProtectedPart;
import tr.gov.norverix.uekae.esya.asn.cms.PostalAddress;
import tr.gov.norverix.uekae.esya.asn.cms.RecipientEncryptedKeys;
import tr.gov.norverix.uekae.esya.asn.cms.RevocationInfoChoices;
import tr.gov.norverix.uekae.esya.asn.cms.RevocationValues;
import tr.gov.norverix.uekae.esya.asn.crmf.CertId;
import tr.gov.norverix.uekae.esya.asn.crmf.CertReqMessages;
import tr.gov.norverix.uekae.esya.asn.crmf.POPOSigningKeyInput;
import tr.gov.norverix.uekae.esya.asn.crmf.SinglePubInfo;
import tr.gov.norverix.uekae.esya.asn.depo.DepoASNSilinecekKokSertifika;

/** Each type decodes a value that BouncyCastle's own classes build, encodes it back to the same octets and prints it. */
class Asn1TypesTest {
    /**
     * HOLDER has two RDNs, so comparisons against it check that decoding keeps both in order.
     */
    static final X500Name CA = new X500Name("CN=Test CA"), HOLDER = new X500Name("CN=Holder,SERIALNUMBER=12345678901");
    /**
     * Two GeneralName alternatives: CA_NAME is a directoryName [4], constructed, and URI a
     * uniformResourceIdentifier [6], primitive.
     */
    static final GeneralName CA_NAME = new GeneralName(CA), URI = new GeneralName(GeneralName.uniformResourceIdentifier, "http://ca.test/");
    /**
     * Signature algorithm with explicit NULL parameters, used for certificates, CRLs, OCSP, CMP
     * protection and the object digest.
     */
    static final AlgorithmIdentifier SHA256_RSA = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
    /**
     * Key info with a three-octet bit string, used as the certificate key and as
     * POPOSigningKeyInput's publicKey.
     */
    static final SubjectPublicKeyInfo KEY = new SubjectPublicKeyInfo(
            new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), new byte[] {1, 2, 3});
    /**
     * The tests compare decoded times against this text, so decoding must keep the string form.
     */
    static final ASN1GeneralizedTime TIME = new ASN1GeneralizedTime("20240102030405Z");
    /**
     * One identifier reused as otherRevValType, as the OtherRevocationInfoFormat type and as the
     * otherName type-id.
     */
    static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.16.2");

    /**
     * With no arguments this gives the two octets 30 00, an empty SEQUENCE, which the refusals use
     * to leave out every required component.
     */
    static byte[] der(ASN1Encodable... elements) throws Exception {
        return new DERSequence(elements).getEncoded();
    }

    /**
     * Encodes with explicit true so the outer tag and length are written too; roundTrip compares
     * these octets with its input.
     */
    static byte[] encode(Asn1Type type) throws Asn1Exception {
        Asn1BerEncodeBuffer out = new Asn1BerEncodeBuffer();
        type.encode(out, true);
        return out.toByteArray();
    }

    /** Decodes all of bytes, checks they encode back the same and print. */
    static <T extends Asn1Type> T roundTrip(T type, byte[] bytes) throws Exception {
        Asn1BerDecodeBuffer in = new Asn1BerDecodeBuffer(bytes);
        type.decode(in, true, 0);
        // The decoder must have consumed every input octet; leftover bytes would mean it stopped
        // early.
        assertEquals(bytes.length, in.getByteCount());
        // Byte-for-byte equality holds for the DER inputs used here; BER forms such as long-form
        // short lengths encode back differently, so longLengths and indefiniteLength decode those
        // directly.
        assertArrayEquals(bytes, encode(type));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        type.print(new PrintStream(text), "v", 1);
        // Level 1 is expected to indent by three spaces before the variable name.
        assertTrue(text.toString().startsWith("   v"));
        return type;
    }

    /**
     * Each call decodes from a new buffer; assertThrows also passes for a subclass of expected, so
     * Asn1Exception.class accepts any decoding failure.
     */
    static void refused(Class<? extends Asn1Exception> expected, Asn1Type type, byte[] bytes) {
        assertThrows(expected, () -> type.decode(new Asn1BerDecodeBuffer(bytes), true, 0));
    }

    /**
     * Serial 7, issuer CA, subject HOLDER, valid from the epoch to 2^40 milliseconds after it,
     * with a signature of four zero octets; each call builds an equal certificate, so tests
     * compare decoded ones with a new call.
     */
    static Certificate certificate() {
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(7));
        tbs.setSignature(SHA256_RSA);
        tbs.setIssuer(CA);
        tbs.setSubject(HOLDER);
        tbs.setStartDate(new Time(new Date(0)));
        tbs.setEndDate(new Time(new Date(1L << 40)));
        tbs.setSubjectPublicKeyInfo(KEY);
        return Certificate.getInstance(new DERSequence(new ASN1Encodable[] {
                tbs.generateTBSCertificate(), SHA256_RSA, new DERBitString(new byte[4])}));
    }

    /**
     * A version 2 CRL with no revoked entries and no nextUpdate, signed like certificate(), equal
     * on every call.
     */
    static CertificateList crl() {
        V2TBSCertListGenerator tbs = new V2TBSCertListGenerator();
        tbs.setIssuer(CA);
        tbs.setThisUpdate(new Time(new Date(0)));
        tbs.setSignature(SHA256_RSA);
        return CertificateList.getInstance(new DERSequence(new ASN1Encodable[] {
                tbs.generateTBSCertList(), SHA256_RSA, new DERBitString(new byte[4])}));
    }

    @Test
    void cmp() throws Exception {
        // The builder fills pvno 2, both names and most optional fields, so decoding passes
        // through messageTime [0] up to generalInfo [8] in order.
        org.bouncycastle.asn1.cmp.PKIHeader header = new PKIHeaderBuilder(2, CA_NAME, new GeneralName(HOLDER))
                .setMessageTime(TIME).setProtectionAlg(SHA256_RSA).setSenderKID(new byte[] {1})
                .setTransactionID(new byte[] {2, 3}).setSenderNonce(new byte[16]).setFreeText(new PKIFreeText("hello"))
                .setGeneralInfo(new InfoTypeAndValue(CMPObjectIdentifiers.it_implicitConfirm, DERNull.INSTANCE)).build();
        // Body of the confirm alternative, whose content is NULL.
        PKIBody body = new PKIBody(PKIBody.TYPE_CONFIRM, DERNull.INSTANCE);
        // Adds a one-octet protection and one extra certificate so every PKIMessage component is
        // present.
        PKIMessage m = roundTrip(new PKIMessage(), new org.bouncycastle.asn1.cmp.PKIMessage(header, body,
                new DERBitString(new byte[] {9}), new CMPCertificate[] {new CMPCertificate(certificate())}).getEncoded());
        assertEquals(2, m.header.pvno.value);
        assertEquals(CA_NAME, m.header.sender.value);
        // recipient holds a GeneralName; its directoryName content is turned back into an X500Name
        // before comparing.
        assertEquals(HOLDER, X500Name.getInstance(m.header.recipient.value.getName()));
        assertEquals("20240102030405Z", m.header.messageTime.value);
        assertEquals(SHA256_RSA, m.header.protectionAlg.value);
        assertArrayEquals(new byte[] {2, 3}, m.header.transactionID.value);
        // The nonce was 16 zero octets; only its length is checked.
        assertEquals(16, m.header.senderNonce.value.length);
        assertEquals("hello", m.header.freeText.value.getStringAtUTF8(0).getString());
        // generalInfo keeps the raw sequence, so its first element is parsed here as
        // InfoTypeAndValue.
        assertEquals(CMPObjectIdentifiers.it_implicitConfirm,
                InfoTypeAndValue.getInstance(m.header.generalInfo.value.getObjectAt(0)).getInfoType());
        assertEquals(PKIBody.TYPE_CONFIRM, m.body.value.getType());
        // One protection octet gives 8 bits.
        assertEquals(8, m.protection.numbits);
        assertEquals(certificate(), CMPCertificate.getInstance(m.extraCerts.value.getObjectAt(0)).getX509v3PKCert());
        // extraCerts is the SEQUENCE OF alone; the message writes the [1] around it
        PKIMessage_extraCerts certs = roundTrip(new PKIMessage_extraCerts(), der(new CMPCertificate(certificate())));
        // Reassembled from the decoded header and body plus the separately decoded extraCerts,
        // without protection, the output must equal BouncyCastle's own encoding, which shows
        // PKIMessage writes the [1] tag itself.
        assertArrayEquals(new org.bouncycastle.asn1.cmp.PKIMessage(header, body, null, new CMPCertificate[] {new CMPCertificate(certificate())})
                .getEncoded(), encode(new PKIMessage(m.header, m.body, null, certs)));

        // ProtectedPart reuses the same header and body, without protection or certificates.
        ProtectedPart part = roundTrip(new ProtectedPart(),
                new org.bouncycastle.asn1.cmp.ProtectedPart(header, body).getEncoded());
        assertArrayEquals(new byte[] {1}, part.header.senderKID.value);
        // A header with only pvno and sender lacks the required recipient.
        refused(Asn1MissingRequiredException.class, new PKIHeader(), der(new ASN1Integer(2), CA_NAME));
    }

    @Test
    void crmf() throws Exception {
        // certReqId 5 with a template holding only the subject; popo and regInfo are absent.
        CertReqMsg msg = new CertReqMsg(new CertRequest(5, new CertTemplateBuilder().setSubject(HOLDER).build(), null), null, null);
        CertReqMessages requests = roundTrip(new CertReqMessages(), new org.bouncycastle.asn1.crmf.CertReqMessages(msg).getEncoded());
        // Each element's value is BouncyCastle's CertReqMsg, so the subject is reached through its
        // own getters.
        assertEquals(HOLDER, requests.elements[0].value.getCertReq().getCertTemplate().getSubject());

        // Serial 10 under issuer CA_NAME; serialNumber decodes to a BigInteger.
        CertId id = roundTrip(new CertId(), new org.bouncycastle.asn1.crmf.CertId(CA_NAME, BigInteger.TEN).getEncoded());
        assertEquals(CA_NAME, id.issuer.value);
        assertEquals(BigInteger.TEN, id.serialNumber.value);

        // Built with the sender alternative, so authInfo decodes to the GeneralName itself.
        POPOSigningKeyInput input = roundTrip(new POPOSigningKeyInput(),
                new org.bouncycastle.asn1.crmf.POPOSigningKeyInput(CA_NAME, KEY).getEncoded());
        assertEquals(CA_NAME, input.authInfo.value);
        assertEquals(KEY, input.publicKey.value);

        // pubMethod 2 with a URI as location.
        SinglePubInfo pub = roundTrip(new SinglePubInfo(),
                new org.bouncycastle.asn1.crmf.SinglePubInfo(new ASN1Integer(2), URI).getEncoded());
        assertEquals(2, pub.pubMethod.value);
        assertEquals(URI, pub.pubLocation.value);

        // An issuer without a serial is refused.
        refused(Asn1MissingRequiredException.class, new CertId(), der(CA_NAME));
        // An empty CertReqMessages breaks its SIZE (1..MAX) constraint.
        refused(Asn1ConsVioException.class, new CertReqMessages(), der());
    }

    @Test
    void cms() throws Exception {
        // Two lines of different string types, a UTF8String from the DirectoryString constructor
        // and a PrintableString; the second reads back as its text.
        PostalAddress address = roundTrip(new PostalAddress(), der(new DirectoryString("Street 1"), new DERPrintableString("Ankara")));
        assertEquals("Ankara", address.elements[1].value.getString());

        // rid is issuerAndSerialNumber with serial 1; encryptedKey is 24 zero octets.
        RecipientEncryptedKey key = new RecipientEncryptedKey(
                new KeyAgreeRecipientIdentifier(new IssuerAndSerialNumber(CA, BigInteger.ONE)), new DEROctetString(new byte[24]));
        assertEquals(key, roundTrip(new RecipientEncryptedKeys(), der(key)).elements[0].value);

        OtherRevocationInfoFormat other = new OtherRevocationInfoFormat(OID, DERNull.INSTANCE);
        // DER sorts SET OF elements by their encodings: the CRL begins 0x30 and the implicit [1]
        // element 0xA1, so the CRL is element 0 whatever order they are given in.
        RevocationInfoChoices choices = roundTrip(new RevocationInfoChoices(),
                new DERSet(new ASN1Encodable[] {crl(), new DERTaggedObject(false, 1, other)}).getEncoded());
        assertEquals(crl(), choices.elements[0].value);
        // The tagged element is read as other and equals the OtherRevocationInfoFormat built
        // above.
        assertEquals(other, choices.elements[1].value);

        // Responder by name, produced at TIME, no responses, no extensions, a zero signature and
        // no certificates.
        BasicOCSPResponse ocsp = new BasicOCSPResponse(new ResponseData(new ResponderID(CA), TIME, new DERSequence(), (Extensions) null),
                SHA256_RSA, new DERBitString(new byte[4]), null);
        OtherRevVals otherVals = new OtherRevVals(OID, DERNull.INSTANCE);
        // All three parts of RevocationValues are present, so crlVals, ocspVals and otherRevVals
        // each get decoded.
        RevocationValues values = roundTrip(new RevocationValues(), new org.bouncycastle.asn1.esf.RevocationValues(
                new CertificateList[] {crl()}, new BasicOCSPResponse[] {ocsp}, otherVals).getEncoded());
        // crlVals and ocspVals keep raw sequence elements, so comparisons go through their
        // primitive form.
        assertEquals(crl(), values.crlVals.value.getObjectAt(0).toASN1Primitive());
        assertEquals(ocsp, values.ocspVals.value.getObjectAt(0).toASN1Primitive());
        assertEquals(otherVals, values.otherRevVals.value);

        DERUTF8String line = new DERUTF8String("line");
        // Seven postal lines exceed the SIZE bound and are refused as a constraint violation.
        refused(Asn1ConsVioException.class, new PostalAddress(), der(line, line, line, line, line, line, line));
        // The one element holds only the rid, so RecipientEncryptedKey parsing fails; any
        // Asn1Exception subclass passes.
        refused(Asn1Exception.class, new RecipientEncryptedKeys(), der(new DERSequence(key.getIdentifier())));
    }

    @Test
    void attributeCertificates() throws Exception {
        // An attribute with one UTF8String in its value SET.
        Attribute role = new Attribute(new ASN1ObjectIdentifier("2.5.4.72"), new DERSet(new DERUTF8String("avukat")));
        // acIssuer CA_NAME, acSerial 3 and one attribute in attrs.
        ACClearAttrs clear = roundTrip(new ACClearAttrs(), der(CA_NAME, new ASN1Integer(3), new DERSequence(role)));
        assertEquals(3, clear.acSerial.value);
        assertEquals(role, clear.attrs.value.getObjectAt(0).toASN1Primitive());

        // service is the URI, ident the HOLDER directory name and authInfo the single octet 7.
        SvceAuthInfo service = roundTrip(new SvceAuthInfo(), der(URI, new GeneralName(HOLDER), new DEROctetString(new byte[] {7})));
        assertEquals(URI, service.service.value);
        assertArrayEquals(new byte[] {7}, service.authInfo.value);

        // A publicKey digest without otherObjectTypeID, using SHA256_RSA and 32 zero octets.
        IssuerSerial issuerSerial = new IssuerSerial(CA, BigInteger.TWO);
        ObjectDigestInfo digest = new ObjectDigestInfo(ObjectDigestInfo.publicKey, null, SHA256_RSA, new byte[32]);
        // TargetCert with all three components present.
        TargetCert cert = roundTrip(new TargetCert(), der(issuerSerial, URI, digest));
        assertEquals(issuerSerial, cert.targetCertificate.value);
        assertEquals(URI, cert.targetName.value);
        assertEquals(digest, cert.certDigestInfo.value);

        // Element 0 is the targetName alternative; element 1 is an implicit [2] over a SEQUENCE
        // holding only issuerSerial, which Target hands to its own TargetCert.
        Targets targets = roundTrip(new Targets(), der(new Target(Target.targetName, URI),
                new DERTaggedObject(false, 2, new DERSequence(issuerSerial))));
        // value is typed as ASN1Object, so the targetName alternative needs a cast to
        // BouncyCastle's Target.
        assertEquals(URI, ((Target) targets.elements[0].value).getTargetName());
        // For targetCert the parsed fields sit on the targetCert field rather than in value.
        assertEquals(issuerSerial, targets.elements[1].targetCert.targetCertificate.value);

        // attrs is missing.
        refused(Asn1MissingRequiredException.class, new ACClearAttrs(), der(CA_NAME, new ASN1Integer(3)));
    }

    @Test
    void x509GeneralSubtree() throws Exception {
        // minimum 1 and maximum 4 under implicit [0] and [1] tags.
        var subtree = roundTrip(new tr.gov.norverix.uekae.esya.asn.x509.GeneralSubtree(),
                new GeneralSubtree(URI, BigInteger.ONE, BigInteger.valueOf(4)).getEncoded());
        assertEquals(URI, subtree.base.value);
        assertEquals(1, subtree.minimum.value);
        assertEquals(4, subtree.maximum.value);
        // minimum is DEFAULT 0: left out, read as 0
        var plain = roundTrip(new tr.gov.norverix.uekae.esya.asn.x509.GeneralSubtree(), new GeneralSubtree(URI).getEncoded());
        assertEquals(0, plain.minimum.value);
        // maximum is OPTIONAL without a default, so its field stays null.
        assertNull(plain.maximum);

        // A maximum of -1 is below BaseDistance's range of 0 and up, a constraint violation.
        refused(Asn1ConsVioException.class, new tr.gov.norverix.uekae.esya.asn.x509.GeneralSubtree(),
                der(URI, new DERTaggedObject(false, 1, new ASN1Integer(-1))));
        // An empty sequence lacks base.
        refused(Asn1MissingRequiredException.class, new tr.gov.norverix.uekae.esya.asn.x509.GeneralSubtree(), der());
    }

    @Test
    void signaturePolicyGeneralSubtree() throws Exception {
        // this module tags minimum and maximum explicitly
        var subtree = roundTrip(new tr.gov.norverix.uekae.esya.asn.signaturepolicies.GeneralSubtree(), der(CA_NAME,
                new DERTaggedObject(true, 0, new ASN1Integer(2)), new DERTaggedObject(true, 1, new ASN1Integer(3))));
        assertEquals(CA_NAME, subtree.base.value);
        assertEquals(2, subtree.minimum.value);
        assertEquals(3, subtree.maximum.value);
        // base is required here as well.
        refused(Asn1MissingRequiredException.class, new tr.gov.norverix.uekae.esya.asn.signaturepolicies.GeneralSubtree(), der());
    }

    /**
     * Builds the depot record: implicit [0] OCTET STRING holding the value, implicit [1] INTEGER
     * 7, [2] issuer name and, when asked, [3] subject name, all tags implicit.
     */
    static byte[] rootToDelete(byte[] value, boolean withSubject) throws Exception {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERTaggedObject(false, 0, new DEROctetString(value)));
        v.add(new DERTaggedObject(false, 1, new ASN1Integer(7)));
        v.add(new DERTaggedObject(false, 2, CA));
        if (withSubject)
            v.add(new DERTaggedObject(false, 3, HOLDER));
        return new DERSequence(v).getEncoded();
    }

    @Test
    void depoRootCertificateToDelete() throws Exception {
        byte[] cert = certificate().getEncoded();
        // The value is a whole encoded certificate, kept as octets.
        DepoASNSilinecekKokSertifika root = roundTrip(new DepoASNSilinecekKokSertifika(), rootToDelete(cert, true));
        assertArrayEquals(cert, root.kokSertifikaValue.value);
        assertEquals(BigInteger.valueOf(7), root.kokSerialNumber.value);
        assertEquals(CA, root.kokIssuerName.value);
        assertEquals(HOLDER, root.kokSubjectName.value);
        // Without [3] the subject name counts as missing, so it is required.
        refused(Asn1MissingRequiredException.class, new DepoASNSilinecekKokSertifika(), rootToDelete(cert, false));
    }

    @Test
    void longLengths() throws Exception {
        // three length octets for a 70000-octet value, and on the SEQUENCE around it
        byte[] big = rootToDelete(new byte[70000], true);
        // 70000 is 0x011170, which needs three length octets, so the slightly longer outer
        // SEQUENCE begins 30 83.
        assertEquals((byte) 0x83, big[1]);
        // roundTrip also proves the long lengths encode back the same way.
        assertEquals(70000, roundTrip(new DepoASNSilinecekKokSertifika(), big).kokSertifikaValue.value.length);
        // BER lets a short length take the long form; it encodes back in the short one
        SinglePubInfo pub = new SinglePubInfo();
        // INTEGER 1 inside a SEQUENCE whose length 3 is written in long form as 81 03; decoded
        // directly because roundTrip's byte comparison would fail.
        pub.decode(new Asn1BerDecodeBuffer(new byte[] {0x30, (byte) 0x81, 3, 2, 1, 1}), true, 0);
        assertArrayEquals(new byte[] {0x30, 3, 2, 1, 1}, encode(pub));
        // a length past the end of the data
        refused(Asn1InvalidLengthException.class, new SinglePubInfo(), new byte[] {0x30, (byte) 0x82, 1, 0, 2, 1, 1});
    }

    @Test
    void indefiniteLength() throws Exception {
        // the message, its header and the [0] around the protection are of indefinite length; the sender is an
        // indefinite otherName whose value has a high tag number ([APPLICATION 1000])
        ASN1Encodable sender = new BERTaggedObject(false, 0, new BERSequence(new ASN1Encodable[] {OID,
                new BERTaggedObject(true, 0, new DERTaggedObject(false, BERTags.APPLICATION, 1000, new DEROctetString(new byte[1])))}));
        // Header with pvno 2, the otherName sender, CA_NAME as recipient and an explicit [0]
        // messageTime of indefinite length.
        ASN1Encodable header = new BERSequence(new ASN1Encodable[] {new ASN1Integer(2), sender, CA_NAME, new BERTaggedObject(0, TIME)});
        // Body [19] NULL is the confirm alternative; the [0] around the protection bit string is
        // of indefinite length too.
        byte[] ber = new BERSequence(new ASN1Encodable[] {header, new DERTaggedObject(19, DERNull.INSTANCE),
                new BERTaggedObject(0, new DERBitString(new byte[] {5}))}).getEncoded();
        PKIMessage m = new PKIMessage();
        // Decoded directly, since the re-encoding uses definite lengths and differs in octets.
        m.decode(new Asn1BerDecodeBuffer(ber), true, 0);
        // The sender's tag number shows it was read as otherName.
        assertEquals(GeneralName.otherName, m.header.sender.value.getTagNo());
        assertEquals(CA_NAME, m.header.recipient.value);
        assertEquals("20240102030405Z", m.header.messageTime.value);
        // The BIT STRING inside the indefinite [0] reads back as the one octet 5.
        assertArrayEquals(new byte[] {5}, m.protection.value);
        // encoded back with definite lengths, the same value
        assertEquals(ASN1Primitive.fromByteArray(ber), ASN1Primitive.fromByteArray(encode(m)));
        // an end-of-contents missing
        refused(Asn1Exception.class, new PKIMessage(), Arrays.copyOf(ber, ber.length - 4));

        // a SEQUENCE OF that reads its own end-of-contents
        RecipientEncryptedKey key = new RecipientEncryptedKey(
                new KeyAgreeRecipientIdentifier(new IssuerAndSerialNumber(CA, BigInteger.ONE)), new DEROctetString(new byte[8]));
        // The outer length is indefinite while the key inside keeps definite lengths.
        byte[] keys = new BERSequence(key).getEncoded();
        Asn1BerDecodeBuffer in = new Asn1BerDecodeBuffer(keys);
        RecipientEncryptedKeys decoded = new RecipientEncryptedKeys();
        decoded.decode(in, true, 0);
        // The byte count includes the closing 00 00, so the sequence consumed its own
        // end-of-contents.
        assertEquals(keys.length, in.getByteCount());
        assertEquals(key, decoded.elements[0].value);
    }

    /**
     * [9] is above GeneralName's last alternative [8], and [APPLICATION 6] matches the URI's
     * number 6 but not its class, so service counts as missing each time.
     */
    @Test
    void contextTags() throws Exception {
        // a GeneralName is known by its context-specific tag: a universal string, [9] or [APPLICATION 6] is none
        for (ASN1Encodable notAName : new ASN1Encodable[] {new DERUTF8String("x"), new DERTaggedObject(false, 9, new DERIA5String("x")),
                new DERTaggedObject(false, BERTags.APPLICATION, 6, new DERIA5String("x"))})
            refused(Asn1MissingRequiredException.class, new SvceAuthInfo(), der(notAName, URI));
        // [1] IMPLICIT INTEGER is primitive: an explicit (constructed) [1] is not it
        byte[] explicitSerial = der(new DERTaggedObject(false, 0, new DEROctetString(new byte[1])),
                new DERTaggedObject(true, 1, new ASN1Integer(7)), new DERTaggedObject(false, 2, CA), new DERTaggedObject(false, 3, CA));
        // A constructed [1] begins 0xA1, while the implicit INTEGER the record expects begins
        // 0x81, so the serial counts as missing.
        refused(Asn1MissingRequiredException.class, new DepoASNSilinecekKokSertifika(), explicitSerial);
    }

    /**
     * PKIHeader's optional fields must come in ascending tag order, so [0] after [2] is out of
     * order; CertId has two components, so an element after serialNumber is refused the same way.
     */
    @Test
    void sequenceOrder() throws Exception {
        // [2] senderKID before [0] messageTime
        refused(Asn1SeqOrderException.class, new PKIHeader(), der(new ASN1Integer(2), CA_NAME, URI,
                new DERTaggedObject(2, new DEROctetString(new byte[1])), new DERTaggedObject(0, TIME)));
        // a second serialNumber
        refused(Asn1SeqOrderException.class, new CertId(), der(CA_NAME, new ASN1Integer(1), new ASN1Integer(2)));
    }
}
