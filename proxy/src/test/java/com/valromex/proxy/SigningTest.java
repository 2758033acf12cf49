/*
 * Drives smart-card signing through the proxy's signing routes, the signing dialog, and the main
 * methods of MainForm and SmartCardManager. Requests are posted on a pool thread by post() while
 * the test thread waits for the dialog and enters the PIN through SigningDialog. Replies are
 * checked by cutting a tag out of the XML, Base64-decoding it where needed, and verifying the CMS
 * signature against the certificate in the PKCS#12 file that CARD names. Tests that change the
 * smartcard.p12 property, the cached certificate list or the user's config file put them back in
 * finally blocks, and closeDialogs closes any window left showing so a failed test does not block
 * the next.
 */
package com.valromex.proxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valromex.proxy.signer.bean.CertificateWrapper;
import com.valromex.proxy.signer.bean.SmartCardManager;
import com.valromex.proxy.signer.exception.ExceptionHandler;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import norverix.akis.cif.akisExceptions.AkisException;

import org.apache.commons.io.FileUtils;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.security.pkcs11.wrapper.PKCS11Exception;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.LoginException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

/**
 * Signing with the smart card (the signing routes, the dialog, and the MainForm and SmartCardManager mains): requests
 * sent as the client sends them while the test answers the signing dialog, and the rules the signing rests on.
 */
class SigningTest {

    /**
     * The card's PIN, which is also the PKCS#12 password used to load the card in verifiedSigner
     * and to protect keys in card().
     */
    private static final String PIN = "123456";
    /**
     * Read once at class load; tests that point smartcard.p12 elsewhere put this value back, and
     * verifiedSigner always loads this path, not the current property.
     */
    private static final String CARD = System.getProperty("smartcard.p12");
    /**
     * The reader name the dialog is expected to show and that getSignerCertificates is queried
     * with.
     */
    private static final String READER = "Stand-in Card Reader";

    /**
     * A fresh directory per test; inputs are created here and signed files are expected beside
     * them.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        ProxyRun.start();
    }

    /** A failed test leaves no dialog behind for the next one. */
    @AfterEach
    void closeDialogs() {
        // Sends a closing event rather than disposing, so each window goes through its own close
        // handling.
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            }
        }
    }

    @Test
    void mesajImzalaAnswersCmsWithTheAttributesAndTheMessage() throws Exception {
        byte[] message = "Tebligat 2024/17".getBytes(StandardCharsets.UTF_8);
        // The message travels Base64-encoded in a message element; the reply's msg element holds
        // the CMS, also in Base64.
        CompletableFuture<String> reply = post("/xml/mesajImzala", "<root><message>" + b64(message) + "</message></root>");
        SigningDialog.sign(PIN, false);
        // unb64 uses the MIME decoder, so a reply whose Base64 is broken into lines still decodes.
        CMSSignedData cms = new CMSSignedData(unb64(tag(reply.get(60, TimeUnit.SECONDS), "msg")));
        // Verification with the card's certificate shows that the card's key made the signature.
        SignerInformation signer = verifiedSigner(cms);
        AttributeTable attrs = signer.getSignedAttributes();
        // Each of these four signed attributes must be present; the OID is the failure message, so
        // a miss names the absent attribute.
        for (ASN1ObjectIdentifier oid : new ASN1ObjectIdentifier[] { PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                CMSAttributes.messageDigest, CMSAttributes.contentType, CMSAttributes.signingTime }) {
            assertNotNull(attrs.get(oid), oid.getId());
        }
        // The CMS carries the message inside it, so the signed content read back must equal the
        // bytes sent.
        assertArrayEquals(message, (byte[]) cms.getSignedContent().getContent());
    }

    @Test
    void dosyaImzalaWritesTheSignedUdfBesideTheFile() throws Exception {
        File udf = udf("karar.udf", "<content>Karar metni</content>");
        // The file path goes in unescaped; the reply's file element is expected to hold the
        // absolute path of the signed copy.
        CompletableFuture<String> reply = post("/xml/dosyaImzala", "<root><dosya>" + udf + "</dosya></root>");
        SigningDialog.sign(PIN, false);
        // The signed file is named by inserting .sgn before .udf in the same directory, so
        // karar.udf becomes karar.sgn.udf.
        File signed = dir.resolve("karar.sgn.udf").toFile();
        assertEquals(signed.getAbsolutePath(), tag(reply.get(60, TimeUnit.SECONDS), "file"));
        assertSignedUdf(Files.readAllBytes(signed.toPath()), "<content>Karar metni</content>");

        // a file on another drive than the temp folder, where the signed file is made first
        Path shm = Path.of("/dev/shm");
        // Runs only where /dev/shm exists and lies on a different file store from java.io.tmpdir;
        // elsewhere this part is skipped without failing.
        if (Files.isDirectory(shm) && !Files.getFileStore(shm).equals(Files.getFileStore(Path.of(System.getProperty("java.io.tmpdir"))))) {
            Path other = Files.createTempDirectory(shm, "imza");
            try {
                // Files.copy returns the target path, so the request names the copy in the other
                // directory.
                reply = post("/xml/dosyaImzala", "<root><dosya>" + Files.copy(udf.toPath(), other.resolve("karar.udf")) + "</dosya></root>");
                SigningDialog.sign(PIN, false);
                assertEquals(other.resolve("karar.sgn.udf").toString(), tag(reply.get(60, TimeUnit.SECONDS), "file"));
                assertSignedUdf(Files.readAllBytes(other.resolve("karar.sgn.udf")), "<content>Karar metni</content>");
            } finally {
                // Removes the copy and its signed file together with the directory.
                FileUtils.deleteDirectory(other.toFile());
            }
        }
    }

    @Test
    void dosyaImzalaOfAMissingFileAnswersTheFault() throws Exception {
        // A missing input is reported without any dialog, so this post is made synchronously; the
        // reply is expected to carry a fail status and the error title.
        String reply = ProxyRun.post("/xml/dosyaImzala", "<root><dosya>" + dir.resolve("yok.udf") + "</dosya></root>").body();
        assertTrue(reply.contains("<status>fail</status>") && reply.contains("<error_title>Dosya bulunamadı</error_title>"), reply);
    }

    @Test
    void b64ImzalaAnswersTheSignedUdf() throws Exception {
        byte[] udf = Files.readAllBytes(udf("dilekce.udf", "<content>Dilekçe</content>").toPath());
        // The whole UDF goes in Base64 in a code element; here the reply's file element holds the
        // signed UDF itself in Base64, not a path.
        CompletableFuture<String> reply = post("/xml/b64Imzala", "<root><code>" + b64(udf) + "</code></root>");
        SigningDialog.sign(PIN, false);
        assertSignedUdf(unb64(tag(reply.get(60, TimeUnit.SECONDS), "file")), "<content>Dilekçe</content>");
    }

    @Test
    void aWrongPinShowsTheErrorSignsNothingAndTheRightPinThenSigns() throws Exception {
        File udf = udf("tutanak.udf", "<content>Tutanak</content>");
        CompletableFuture<String> reply = post("/xml/dosyaImzala", "<root><dosya>" + udf + "</dosya></root>");
        SigningDialog.sign("000000", false);
        // The card's error text is expected as the dialog message, unchanged.
        assertEquals("CKR_PIN_INCORRECT", shownMessage());
        SigningDialog.dismissMessage();
        // After a wrong PIN the request stays pending and no file is written, so the same dialog
        // can be signed again.
        assertFalse(reply.isDone());
        assertFalse(dir.resolve("tutanak.sgn.udf").toFile().exists());
        SigningDialog.sign(PIN, false);
        assertTrue(reply.get(60, TimeUnit.SECONDS).contains("<status>success</status>"));
        assertSignedUdf(Files.readAllBytes(dir.resolve("tutanak.sgn.udf")), "<content>Tutanak</content>");
    }

    @Test
    void theDialogShowsTheReaderAndRemembersThePasswordForTheNextDialog() throws Exception {
        // The dialog's saved settings live here under the user's home; the file is deleted in
        // finally so a remembered PIN does not carry into other tests.
        File config = new File(System.getProperty("user.home"), "valromex/proxy/config.prop");
        try {
            CompletableFuture<String> reply = post("/xml/mesajImzala", "<root><message>" + b64("a".getBytes()) + "</message></root>");
            MainForm form = SigningDialog.await();
            // The reader name shows only after the card search finishes, so the label is polled.
            waitFor(() -> cardLabel(form).contains(READER), "the reader is shown");
            // true ticks the remember box, which is what makes the dialog save the PIN.
            SigningDialog.sign(PIN, true);
            reply.get(60, TimeUnit.SECONDS);
            Properties saved = new Properties();
            try (FileInputStream in = new FileInputStream(config)) {
                saved.load(in);
            }
            assertEquals("true", saved.getProperty("remember"));
            assertEquals(PIN, saved.getProperty("passwd"));
            // The saved file holds the PIN, so it is expected to be readable and writable by its
            // owner only; this check needs a POSIX file system.
            assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(config.toPath()));

            reply = post("/xml/mesajImzala", "<root><message>" + b64("b".getBytes()) + "</message></root>");
            MainForm next = SigningDialog.await();
            // The next dialog is expected to open with the saved PIN already filled in and the box
            // ticked.
            assertEquals(PIN, new String(SigningDialog.find(next, JPasswordField.class, f -> true).getPassword()));
            assertTrue(SigningDialog.find(next, JCheckBox.class, c -> true).isSelected());
            SigningDialog.sign(PIN, false);
            reply.get(60, TimeUnit.SECONDS);
        } finally {
            config.delete();
        }
    }

    @Test
    void withoutTheCardTheDialogKeepsLookingAndTheRetryIconSearchesAgain() throws Exception {
        CompletableFuture<String> reply;
        // With the property cleared no card file is available, so the search finds nothing.
        System.clearProperty("smartcard.p12");
        try {
            reply = post("/xml/mesajImzala", "<root><message>" + b64("c".getBytes()) + "</message></root>");
            MainForm form = SigningDialog.await();
            waitFor(() -> cardLabel(form).contains("Bulunamadı"), "no card found");
            // The sign button must stay disabled while no card has been found.
            assertFalse(SigningDialog.find(form, JButton.class, b -> "İmzala".equals(b.getText())).isEnabled());
            // The card is made available again before the retry click, so the new search can find
            // it.
            System.setProperty("smartcard.p12", CARD);
            JLabel retry = SigningDialog.find(form, JLabel.class, l -> "Yeniden Dene".equals(l.getToolTipText()));
            String[] afterClick = new String[1];
            // The click is dispatched and the label read in one task on the event thread, so the
            // reading shows the state right after the click handler and before the search thread
            // updates it.
            SwingUtilities.invokeAndWait(() -> {
                retry.dispatchEvent(new MouseEvent(retry, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
                afterClick[0] = cardLabel(form);
            });
            // the click searches again at once: "Aranıyor", then the search thread's "Akıllı kartlar aranıyor..."
            assertTrue(afterClick[0].contains("ranıyor"), afterClick[0]);
            waitFor(() -> cardLabel(form).contains(READER), "the card is found");
        } finally {
            // Restored even on failure so later tests see the card.
            System.setProperty("smartcard.p12", CARD);
        }
        SigningDialog.sign(PIN, false);
        assertTrue(reply.get(60, TimeUnit.SECONDS).contains("<msg>"));
    }

    @Test
    void mainFormMainSignsTheLoginTextStandAlone() throws Exception {
        // MainForm.main does not return until signing, so it runs on a pool thread while
        // SigningDialog.sign finds its dialog.
        CompletableFuture.runAsync(() -> {
            try {
                MainForm.main(new String[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        MainForm form = SigningDialog.sign(PIN, false);
        // Started without a request, the dialog is expected to show a built-in login text.
        assertTrue(SigningDialog.find(form, javax.swing.JTextArea.class, t -> true).getText().startsWith("UYAP Portal"));
        // The dialog is expected to dispose itself once signed.
        waitFor(() -> !form.isDisplayable(), "the dialog closes after signing");
    }

    @Test
    void smartCardManagerMainListsTheCertificatesAndTheCardRefusesThePlaceholderPin() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Standard output is captured as UTF-8 to read the certificate listing, and restored in
        // finally.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            // main is expected to print the certificates and then attempt a login that the card
            // refuses with the incorrect-PIN code.
            LoginException e = assertThrows(LoginException.class, () -> SmartCardManager.main(new String[0]));
            assertEquals("CKR_PIN_INCORRECT", e.getMessage());
        } finally {
            System.setOut(stdout);
        }
        // The listing must include the subject of the card's certificate.
        assertTrue(out.toString("UTF-8").contains("A:C=TR,SERIALNUMBER=12345678950,CN=TEST KULLANICI"), out.toString("UTF-8"));
    }

    @Test
    void exceptionMessagesFollowTheCauseWhereTheTypeSaysSo() {
        SmartCardException wrongPin = new SmartCardException("CKR_USER_NOT_LOGGED_IN", new AkisException("ISTENILEN_ANAHTAR_YUKLU_DEGIL"));
        // The card exception is wrapped in an ExecutionException, yet the message is still
        // expected to be the wrong-PIN text derived from the inner cause's marker.
        assertEquals("Hatalı Pin", ExceptionHandler.getExceptionMessage(new ExecutionException(wrongPin)));
        // A LoginException keeps its own message even though it has a cause.
        assertEquals("CKR_PIN_INCORRECT", ExceptionHandler.getExceptionMessage(new LoginException("CKR_PIN_INCORRECT", new IOException("io"))));
        // A plain Exception gives its outer message, not its cause's.
        assertEquals("dış", ExceptionHandler.getExceptionMessage(new Exception("dış", new IOException("iç"))));
    }

    @Test
    void exceptionKindsAreReadFromTheInnermostCause() {
        // Only the innermost cause's message decides: the marker on the inner exception counts,
        // while the same marker on an outer exception whose innermost cause is an IOException does
        // not.
        assertTrue(ExceptionHandler.isPinRelatedException(new Exception(new Exception("x ISTENILEN_ANAHTAR_YUKLU_DEGIL x"))));
        assertFalse(ExceptionHandler.isPinRelatedException(new Exception("ISTENILEN_ANAHTAR_YUKLU_DEGIL", new IOException("io"))));
        // A PKCS11Exception with code 0xE1 under a SmartCardException counts as driver-related;
        // code 0x6 alone does not, but under a SmartCardException it counts as needing a card
        // reconnect.
        assertTrue(ExceptionHandler.isDriverRelatedException(new SmartCardException("x", new PKCS11Exception(0xE1L, null))));
        assertFalse(ExceptionHandler.isDriverRelatedException(new PKCS11Exception(0x6L, null)));
        assertTrue(ExceptionHandler.isCardReconnectRelatedException(new SmartCardException("x", new PKCS11Exception(0x6L, null))));
    }

    @Test
    void expiredCertificatesAreSkippedOnlyWhenThereAreSeveralAndTheListIsCached() throws Exception {
        // The certificate list is cached in a static field, so it is cleared before and after to
        // keep cache state from leaking between tests.
        SmartCardManager scm = SmartCardManager.INSTANCE;
        try {
            SmartCardManager.CertWrapperList = null;
            System.setProperty("smartcard.p12", card("expired", "valid").toString());
            List<CertificateWrapper> read = scm.getSignerCertificates(READER);
            // With two certificates on the card the expired one is dropped, leaving only the valid
            // one.
            assertEquals(1, read.size());
            assertEquals("CN=valid", read.get(0).getCertificate().asX509Certificate().getSubjectX500Principal().getName());

            System.setProperty("smartcard.p12", card("expired").toString());
            // The card now holds only an expired certificate, yet the same list object comes back,
            // so the cache serves a repeated query for the same reader.
            assertSame(read, scm.getSignerCertificates(READER));
            // another reader is looked at, not served the list of the first
            assertThrows(SmartCardException.class, () -> scm.getSignerCertificates("Another Reader"));
            SmartCardManager.CertWrapperList = null;
            // With the cache cleared, a card holding a single expired certificate still yields it,
            // because expired ones are skipped only when there are several.
            read = scm.getSignerCertificates(READER);
            assertEquals(1, read.size());
            assertEquals("CN=expired", read.get(0).getCertificate().asX509Certificate().getSubjectX500Principal().getName());
        } finally {
            System.setProperty("smartcard.p12", CARD);
            SmartCardManager.CertWrapperList = null;
        }
    }

    // ---- helpers

    private static CompletableFuture<String> post(String path, String xml) {
        // Runs on the common pool; checked exceptions are wrapped, so get() reports them as an
        // ExecutionException.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return ProxyRun.post(path, xml).body();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The smallest UDF the routes accept here: a zip with only a content.xml entry, written into
     * the test's directory.
     */
    private File udf(String name, String contentXml) throws IOException {
        File f = dir.resolve(name).toFile();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
            zos.putNextEntry(new ZipEntry("content.xml"));
            zos.write(contentXml.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /** The UDF holds the original content.xml and a sign.sgn that verifies over it with the card's certificate. */
    private static void assertSignedUdf(byte[] udf, String contentXml) throws Exception {
        // Every entry is read into memory keyed by name; a later entry with the same name would
        // replace an earlier one.
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zis = new ZipInputStream(new java.io.ByteArrayInputStream(udf))) {
            for (ZipEntry e = zis.getNextEntry(); e != null; e = zis.getNextEntry()) {
                entries.put(e.getName(), zis.readAllBytes());
            }
        }
        assertArrayEquals(contentXml.getBytes(StandardCharsets.UTF_8), entries.get("content.xml"));
        // sign.sgn is a detached signature, so content.xml is supplied as the signed content for
        // verification to succeed.
        verifiedSigner(new CMSSignedData(new CMSProcessableByteArray(entries.get("content.xml")), entries.get("sign.sgn")));
    }

    private static SignerInformation verifiedSigner(CMSSignedData cms) throws Exception {
        // Always the card file named by CARD, independent of the current property value.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(CARD)) {
            ks.load(in, PIN.toCharArray());
        }
        // Verifies against the certificate of the first alias only.
        X509Certificate cert = (X509Certificate) ks.getCertificate(ks.aliases().nextElement());
        // Only the first signer in the CMS is checked.
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
        return signer;
    }

    /** A PKCS#12 card holding one signing key per name; "expired" ones ended yesterday. */
    private Path card(String... names) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading from null gives an empty store to add keys to.
        ks.load(null, null);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        // Milliseconds in a day; now is taken once, so every certificate in one card shares the
        // same serial number and start date.
        long day = 86_400_000L, now = System.currentTimeMillis();
        for (String name : names) {
            KeyPair kp = kpg.generateKeyPair();
            // Each certificate starts two days back; an expired one ended a day ago, any other
            // ends a day ahead.
            Date end = new Date(name.equals("expired") ? now - day : now + day);
            X500Name subject = new X500Name("CN=" + name);
            // Self-signed, with the subject also as issuer, and a critical key-usage extension
            // allowing non-repudiation only.
            X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
                    BigInteger.valueOf(now), new Date(now - 2 * day), end, subject, kp.getPublic())
                    .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.nonRepudiation))
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
            ks.setKeyEntry(name, kp.getPrivate(), PIN.toCharArray(), new Certificate[] { cert });
        }
        System.setProperty("keystore.pkcs12.certProtectionAlgorithm", "NONE"); // certificates readable without the PIN
        // The file is named after the keys, so card("expired", "valid") writes expired-valid.p12.
        Path p = dir.resolve(String.join("-", names) + ".p12");
        try (FileOutputStream out = new FileOutputStream(p.toFile())) {
            ks.store(out, PIN.toCharArray());
        }
        return p;
    }

    private static String cardLabel(MainForm form) {
        // Labels without text are skipped before the contains check, which would otherwise fail on
        // null.
        return SigningDialog.find(form, JLabel.class, l -> l.getText() != null && l.getText().contains("Akıllı Kart:")).getText();
    }

    /** The message of the message dialog that is showing. */
    private static String shownMessage() throws Exception {
        // Polls up to 200 times at 100 ms, about 20 seconds, for a showing window that holds a
        // JOptionPane.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w.isShowing() ? SigningDialog.find((Container) w, JOptionPane.class, p -> true) : null;
                if (pane != null) {
                    // The pane's message is an Object, so it is turned into text for comparison.
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No message dialog was shown");
    }

    private static void waitFor(Supplier<Boolean> condition, String what) throws InterruptedException {
        // Same limit of about 20 seconds; the condition is checked once more after the loop so the
        // failure names what was awaited.
        for (int i = 0; i < 200 && !condition.get(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.get(), what);
    }

    private static String tag(String xml, String name) {
        assertTrue(xml.contains("<" + name + ">"), xml);
        // Gives the text between the first opening and first closing tag of that name; the +2
        // skips the angle brackets, so for msg the content starts five characters after the
        // opening tag's index.
        return xml.substring(xml.indexOf("<" + name + ">") + name.length() + 2, xml.indexOf("</" + name + ">"));
    }

    private static String b64(byte[] b) {
        // The basic encoder, producing one line without breaks.
        return Base64.getEncoder().encodeToString(b);
    }

    private static byte[] unb64(String s) {
        // The MIME decoder ignores line separators and other characters outside the Base64
        // alphabet.
        return Base64.getMimeDecoder().decode(s);
    }
}
