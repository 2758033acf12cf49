/*
 * Checks the proxy's document-signing and token routes end to end against the signing service that
 * ProxyRun.start brings up, and the Transmitter behaviour those routes depend on. Most tests get a
 * fresh token pair through token(), build the request body with request(), and send it with
 * ProxyRun.post. The signing route does not answer until the test signs in the dialog, so that
 * post runs on another thread. The other tests call Transmitter directly to see how a fail reply,
 * a non-XML reply and a multipart upload are handled.
 */
package com.valromex.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valromex.proxy.common.Common;
import com.valromex.proxy.common.ResponseParseException;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServers;

/** Document signing and token state against the stand-in signing service, and the Transmitter rules they rest on. */
class SigningServiceTest {

    /**
     * Resolved against the working directory of the test run; each .udf here is a zip whose
     * content.xml is what the dialog is expected to show.
     */
    private static final File DOCUMENTS = new File("../../stubs/documents");
    /**
     * One Transmitter per test instance, used both for fetching tokens and for the direct transmit
     * and upload calls.
     */
    private final Transmitter transmitter = new Transmitter();

    /**
     * Runs once for the class, because every test posts to or transmits through the proxy and
     * service started here.
     */
    @BeforeAll
    static void start() throws Exception {
        ProxyRun.start();
    }

    /** A token issued by the service: {token, hash}. */
    private String[] token() throws Exception {
        // Asks the service's token endpoint for a token for a fixed TC number; the reply is XML
        // carrying both the token and a verification value.
        String issued = transmitter.transmit("<root><data><tc>12345678950</tc></data></root>", Transmitter.SERVICE + "/xml/token");
        // The verification value is what requests send as hash, so index 0 is the token and index
        // 1 the hash.
        return new String[] {Common.getNodeValue("token", issued), Common.getNodeValue("verification", issued)};
    }

    /**
     * Builds the dokumanImzala body from the document id and the token pair; values are
     * concatenated unescaped, so they must not contain XML markup.
     */
    private static String request(String id, String[] t) {
        return "<root><dokumanId>" + id + "</dokumanId><token>" + t[0] + "</token><hash>" + t[1] + "</hash></root>";
    }

    @Test
    void dokumanImzalaShowsTheDocumentSignsItAndTheServiceHoldsIt() throws Exception {
        // The route blocks until the dialog is signed, so the post runs asynchronously while this
        // thread finds the dialog and enters the PIN; checked exceptions are rewrapped so the
        // future completes exceptionally.
        CompletableFuture<HttpResponse<String>> reply = CompletableFuture.supplyAsync(() -> {
            try {
                return ProxyRun.post("/xml/dokumanImzala", request("1001", token()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The expected dialog text is the document's content.xml entry decoded as UTF-8.
        String content = new String(Common.zipExtractBytes(Files.readAllBytes(new File(DOCUMENTS, "1001.udf").toPath())), "UTF-8");
        // await waits for the dialog to show; the always-true predicate takes the first JTextArea
        // found in it.
        assertEquals(content, SigningDialog.find(SigningDialog.await(), JTextArea.class, a -> true).getText());
        // false leaves the remember-password box unticked; signing is what releases the pending
        // request.
        SigningDialog.sign("123456", false);
        // Bounded wait, so a dialog that never signs fails the test instead of hanging it.
        HttpResponse<String> r = reply.get(60, TimeUnit.SECONDS);
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("<status>success</status>") && r.body().contains("<dokumanId>1001</dokumanId>"), r.body());
        // the service keeps an upload only once its sign.sgn verifies over the document's content.xml
        assertNotNull(StandInServers.signedDocument("1001"));
    }

    @Test
    void dokumanImzalaAnswersTheServicesFaultForAnUnknownDocument() throws Exception {
        // Document 9999 is unknown to the service; the proxy is expected to pass on status 500
        // with the service's own not-found text, and no dialog is involved.
        HttpResponse<String> r = ProxyRun.post("/xml/dokumanImzala", request("9999", token()));
        assertEquals(500, r.statusCode());
        assertTrue(r.body().contains("Doküman bulunamadı: 9999"), r.body());
    }

    @Test
    void tokenDurumAnswersTheServicesWordOnALiveAndADeadToken() throws Exception {
        // The same token is checked twice: once with its real hash, and once with a hash of 0 that
        // does not match the verification value.
        String[] t = token();
        HttpResponse<String> live = ProxyRun.post("/xml/tokenDurum", "<root><token>" + t[0] + "</token><hash>" + t[1] + "</hash></root>");
        assertTrue(live.body().contains("<durum>true</durum>"), live.body());
        HttpResponse<String> dead = ProxyRun.post("/xml/tokenDurum", "<root><token>" + t[0] + "</token><hash>0</hash></root>");
        assertTrue(dead.body().contains("<durum>false</durum>"), dead.body());
    }

    @Test
    void aFailReplyBecomesAnExceptionWithTheServicesCodeTitleAndDescription() throws Exception {
        // The empty request lacks the tc field, so the service replies with a fail; the message is
        // built as HATA (code): title, a new line, then the description.
        Exception e = assertThrows(Exception.class, () -> transmitter.transmit("<root/>", Transmitter.SERVICE + "/xml/token"));
        assertEquals("HATA (1): İşlem başarısız\ntc eksik", e.getMessage());

        // a service that writes the status in capitals, read in a Turkish locale
        HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers every path with a fail reply whose status is in capitals and which carries only
        // an error code; port 0 lets the system pick a free port.
        service.createContext("/", ex -> {
            byte[] b = "<root><status>FAIL</status><error_code>2</error_code></root>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        service.start();
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            e = assertThrows(Exception.class, () -> transmitter.transmit("<root/>", "http://127.0.0.1:" + service.getAddress().getPort() + "/xml/token"));
            // With neither title nor description, the message ends right after the code and has no
            // second line.
            assertEquals("HATA (2): ", e.getMessage());
        } finally {
            // Restored in finally so later tests run in the original locale and the local server's
            // port is freed.
            Locale.setDefault(locale);
            service.stop(0);
        }
    }

    /**
     * Expects the specific ResponseParseException type for a reply that is not XML, rather than a
     * returned string.
     */
    @Test
    void aReplyThatIsNoXmlIsRefusedAsUnparsable() {
        // the licence server answers a plain-text refusal
        assertThrows(ResponseParseException.class, () -> transmitter.transmit("<root/>", "http://license.example/xml/token"));
    }

    @Test
    void theSignedUploadCarriesItsFieldsAndTheFileAsMultipart() throws Exception {
        File udf = File.createTempFile("upload", ".udf");
        // Builds a UDF by hand from document 1002's real content.xml and a sign.sgn that is no CMS
        // signature, so the upload's fields are accepted but the signature is refused.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(udf.toPath()))) {
            zip.putNextEntry(new ZipEntry("content.xml"));
            zip.write(Common.zipExtractBytes(Files.readAllBytes(new File(DOCUMENTS, "1002.udf").toPath())));
            zip.putNextEntry(new ZipEntry("sign.sgn"));
            zip.write("not a signature".getBytes("UTF-8"));
        }
        String[] t = token();
        // Unlike transmit on a fail reply, the upload hands back the fail reply as a string rather
        // than throwing.
        String reply = transmitter.imzaliDokumanYukle(1002, udf, t[0], t[1]);
        // the service read the token, hash, document id and the zip's entries before refusing the signature
        assertTrue(reply.contains("<status>fail</status>") && reply.contains("İmza doğrulanamadı"), reply);
    }
}
