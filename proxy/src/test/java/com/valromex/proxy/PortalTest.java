package com.valromex.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valromex.proxy.common.Common;
import com.valromex.proxy.communicators.HTTPCommunicator;
import com.valromex.proxy.communicators.test;
import com.valromex.proxy.signer.misc.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.server.StandInServers;

/** Login to the portal, forwarding through the program, and the portal mains of HTTPCommunicator and test. */
class PortalTest {

    /**
     * Base address the configuration is read from and that HTTPCommunicator and test are pointed
     * at directly.
     */
    static final String PORTAL = "http://avukat.uyap.gov.tr";
    static final String HOLDER = "12345678950";
    /**
     * Created in start and stopped in stop; port() and elsewhere only work between those two
     * calls.
     */
    private static HttpServer local;

    @BeforeAll
    static void start() throws Exception {
        ProxyRun.start();
        // another server of the portal's host the target header can name: redirects in the forms the portal doesn't
        // give, and echoes, deflated when the request asks for deflate
        local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        local.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Default answer echoes method, path and Cookie header, e.g. a GET of /elsewhere with
            // Cookie k=v gives "GET /elsewhere cookie=k=v", and no Cookie header gives
            // "cookie=null".
            String body = ex.getRequestMethod() + " " + path + " cookie=" + ex.getRequestHeaders().getFirst("Cookie");
            if (path.equals("/a/absolute")) {
                // An absolute Location on the loopback IP, not the portal host name, so following
                // it is a different rule from the target header check.
                ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + port() + "/b/c/first");
            } else if (path.equals("/b/c/first")) {
                // A relative Location: resolved against /b/c/first it becomes /b/c/second, which
                // is what the redirect test expects echoed.
                ex.getResponseHeaders().set("Location", "second");
            } else if (path.equals("/token")) {
                // A token the portal never issued, served when the login test points
                // sec-token-endpoint here.
                body = "0badc0ffee0badc0ffee0badc0ffee00";
            } else if (path.contains("tcKimlik")) {
                // Any path containing tcKimlik gets a personal-details answer naming HOLDER, used
                // by the licence tests.
                body = "<root><tcKimlikNo>" + HOLDER + "</tcKimlikNo></root>";
            }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // String.valueOf turns a missing header into "null", so contains never sees null.
            if (String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("deflate")) {
                ByteArrayOutputStream deflated = new ByteArrayOutputStream();
                // Closing the DeflaterOutputStream finishes the deflate stream; reading the bytes
                // before the close would lose the last block.
                try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
                    out.write(b);
                }
                b = deflated.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "deflate");
            }
            // 302 only when a Location was set above; the length sent is the length after any
            // deflating.
            ex.sendResponseHeaders(ex.getResponseHeaders().containsKey("Location") ? 302 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        local.start();
    }

    @AfterAll
    static void stop() {
        local.stop(0);
    }

    static int port() {
        return local.getAddress().getPort();
    }

    /** The local server's address under the portal's host name. */
    static String elsewhere(String path) {
        return "http://avukat.uyap.gov.tr:" + port() + path;
    }

    /** Logs in through /xml/sessionFast with the password remembered; answers the session cookie. */
    static String login() throws Exception {
        File dir = new File(System.getProperty("user.home"), "valromex/proxy");
        dir.mkdirs();
        File config = new File(dir, "config.prop");
        // remember=true with a password lets /xml/sessionFast sign without showing the dialog.
        Files.writeString(config.toPath(), "remember=true\npasswd=123456\n");
        try {
            HttpResponse<String> r = ProxyRun.send(ProxyRun.request("/xml/sessionFast").timeout(Duration.ofSeconds(60))
                    .POST(HttpRequest.BodyPublishers.ofString("<root/>")));
            assertEquals(200, r.statusCode(), r.body());
            return cookie(r.body());
        } finally {
            // Deleted in finally so later tests that expect the dialog find no remembered
            // password.
            config.delete();
        }
    }

    /** The cookie a session token carries (the token is the cookie, base64, URL-encoded). */
    static String cookie(String token) {
        // URL-decodes, then base64-decodes: "SlNFU1NJT05JRD1hYg%3D%3D" becomes
        // "SlNFU1NJT05JRD1hYg==" and then "JSESSIONID=ab".
        return new String(Base64.getDecoder().decode(URLDecoder.decode(token.trim(), StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    static String held(String cookie) {
        // Drops the 11-character "JSESSIONID=" prefix, so the cookie must start with it; the tests
        // read a null answer as the session being gone.
        return StandInServers.portalSession(cookie.substring("JSESSIONID=".length()));
    }

    static CompletableFuture<HttpResponse<String>> postLater(String path) {
        // Runs on the common pool so the test thread stays free to answer the signing dialog while
        // the request blocks; a checked exception is wrapped and comes back out of get() as an
        // ExecutionException.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return ProxyRun.post(path, "<root/>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static HttpResponse<String> page(String path, String... headers) throws Exception {
        HttpRequest.Builder b = ProxyRun.request(path);
        // HttpRequest.Builder.headers rejects an empty argument list, so with no name/value pairs
        // the builder is sent as it is.
        return ProxyRun.send(headers.length == 0 ? b : b.headers(headers));
    }

    @Test
    void sessionSignsInTheDialogAndAnswersTheSessionToken() throws Exception {
        // The request blocks inside the program until the dialog below is signed.
        CompletableFuture<HttpResponse<String>> answer = postLater("/xml/session");
        SigningDialog.sign("123456", false);
        HttpResponse<String> r = answer.get();
        assertEquals(200, r.statusCode(), r.body());
        String cookie = cookie(r.body());
        assertTrue(cookie.matches("JSESSIONID=[0-9a-f]+"), cookie);
        assertEquals(HOLDER, held(cookie));
        // The program's singleton now holds the same session the client was given.
        assertEquals(cookie, HTTPCommunicator.getInstance().getJSessionID());
    }

    @Test
    void sessionFastWithTheRememberedPasswordShowsNoDialog() throws Exception {
        assertEquals(HOLDER, held(login()));
    }

    @Test
    void loginWithATokenThePortalDidNotIssueAnswersAFaultAndKeepsNoSession() throws Exception {
        // Kept to show that a refused login leaves the singleton's session unchanged.
        String before = HTTPCommunicator.getInstance().getJSessionID();
        CompletableFuture<HttpResponse<String>> answer = postLater("/xml/session");
        // The endpoint is switched while the dialog is waiting, before the PIN is given.
        SigningDialog.await();
        // the security token now comes from elsewhere; the login still goes to the portal
        Document config = Common.readConfiguration(PORTAL + "/desktop-config.xml");
        config.getElementsByTagName("sec-token-endpoint").item(0).setTextContent(elsewhere("/token"));
        // Config is global in this JVM, so the finally block below rereads the portal's own
        // configuration for the tests that follow.
        Config.initialize(config);
        try {
            SigningDialog.sign("123456", false);
            HttpResponse<String> r = answer.get();
            assertEquals(500, r.statusCode());
            assertTrue(r.body().contains("<status>fail</status>") && r.body().contains("403"), r.body());
            assertEquals(before, HTTPCommunicator.getInstance().getJSessionID());
        } finally {
            Config.initialize(Common.readConfiguration(PORTAL + "/desktop-config.xml"));
        }
    }

    @Test
    void tokenAnswersAnEmptySuccess() throws Exception {
        HttpResponse<String> r = ProxyRun.post("/xml/token", "<root/>");
        assertEquals(200, r.statusCode());
        assertEquals("", r.body().trim());
    }

    @Test
    void pagesReachThePortalWithTheZookieAsCookieAndTheBodyKept() throws Exception {
        String cookie = login();
        // The query string reaches the portal as part of the request line.
        assertEquals("GET /jsp/liste.jsp?sayfa=2", page("/jsp/liste.jsp?sayfa=2", "zookie", cookie).body().trim());
        HttpResponse<String> r = ProxyRun.send(ProxyRun.request("/jsp/kaydet.ajx").header("zookie", cookie)
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("ad=%C4%B0&no=7")));
        assertEquals(200, r.statusCode());
        assertEquals("POST /jsp/kaydet.ajx\n\nad=%C4%B0&no=7", r.body().trim());
    }

    @Test
    void aBodyOfTurkishLettersArrivingInTwoPacketsIsForwardedWhole() throws Exception {
        String cookie = login();
        // 14 characters but 16 bytes, since İ and ç take two bytes each in UTF-8; Content-Length
        // below counts bytes.
        byte[] body = "ad=İçerik&no=7".getBytes(StandardCharsets.UTF_8);
        // A raw socket lets the body be split: the first write is 5 bytes, "ad=" plus both bytes
        // of İ, and the rest follows after a 300 ms pause.
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 4723)) {
            OutputStream out = s.getOutputStream();
            out.write(("POST /jsp/kaydet.ajx HTTP/1.1\r\nHost: 127.0.0.1:4723\r\nzookie: " + cookie
                    + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body, 0, 5);
            out.flush();
            Thread.sleep(300);
            out.write(body, 5, body.length - 5);
            // readAllBytes ends only when the program closes the connection, which it does after
            // the answer.
            String reply = new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply.endsWith("\r\n\r\nPOST /jsp/kaydet.ajx\n\nad=İçerik&no=7\n"), reply);
        }
    }

    @Test
    void formFieldsKeepTheirEncodedAmpersandsAndEqualsAndRepeatedNames() throws Exception {
        login();
        // Posts through HTTPCommunicator directly, after login has given it a session, not through
        // port 4723.
        byte[] echo = HTTPCommunicator.getInstance().post("a=1%262&b=x%3Dy&b=z", PORTAL + "/jsp/form.ajx", null);
        // Encoded & and = stay encoded and the repeated b is not merged.
        assertEquals("POST /jsp/form.ajx\n\na=1%262&b=x%3Dy&b=z", new String(echo, StandardCharsets.UTF_8));
    }

    @Test
    void withoutASessionTheRootedRedirectIsFollowedToTheLoginPage() throws Exception {
        HttpResponse<String> r = page("/jsp/liste.jsp");
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("<h1>Giriş</h1>"), r.body());
    }

    @Test
    void targetHeaderSendsTheRequestToThePortalsHostOnlyWithTheZookieAsCookie() throws Exception {
        // The target names the portal's host with another port and a path; "/ignored" is not used,
        // and the zookie value arrives as the Cookie header.
        HttpResponse<String> r = page("/ignored", "target", elsewhere("/elsewhere"), "zookie", "k=v");
        assertEquals("GET /elsewhere cookie=k=v", r.body().trim());
        // The same server by IP address is refused with 500.
        r = page("/ignored", "target", "http://127.0.0.1:" + port() + "/elsewhere", "zookie", "k=v");
        assertEquals(500, r.statusCode());
        assertTrue(r.body().contains("Hedef adres portal dışında"), r.body());
        // a header that only holds the word names no target
        assertTrue(page("/jsp/liste.jsp", "X-Page", "target: " + elsewhere("/elsewhere")).body().contains("<h1>Giriş</h1>"));
    }

    @Test
    void absoluteAndRelativeRedirectsAreFollowed() throws Exception {
        // Path: /a/absolute, then the absolute Location to /b/c/first, then the relative "second"
        // to /b/c/second, with k=v sent as the cookie on every hop.
        HttpResponse<String> r = page("/x", "target", elsewhere("/a/absolute"), "zookie", "k=v");
        assertEquals(200, r.statusCode());
        assertEquals("GET /b/c/second cookie=k=v", r.body().trim());
    }

    @Test
    void personalDetailsWriteTheHolderToAnExistingTcIniAndAddTheLicenceAnswer() throws Exception {
        File tcIni = new File("tc.ini");
        // tc.ini in the working directory exists but is empty, so the test can see the holder
        // written into it.
        Files.writeString(tcIni.toPath(), "");
        try {
            HttpResponse<String> r = page("/jsp/avukat_kisisel_bilgileri_sorgula.ajx", "zookie", login());
            // The lisans element is appended right after the holder's tcKimlikNo.
            assertTrue(r.body().contains("<tcKimlikNo>" + HOLDER + "</tcKimlikNo><lisans>0</lisans>"), r.body());
            assertEquals(HOLDER, Files.readString(tcIni.toPath()).trim());
        } finally {
            tcIni.delete();
        }
    }

    @Test
    void licenceIsAskedOnlyOnThePersonalDetailsPageAndTcIniIsNotCreated() throws Exception {
        // The program path /x is not the personal-details page, so the root closes straight after
        // tcKimlikNo with no lisans added.
        String other = page("/x", "target", elsewhere("/tcKimlik")).body();
        assertTrue(other.contains("</tcKimlikNo></root>"), other);
        // The program path, not the target, decides: this one gets lisans even though the answer
        // comes from the local server, and tc.ini, absent here, is not created.
        String details = page("/avukat_kisisel_bilgileri_sorgula", "target", elsewhere("/tcKimlik")).body();
        assertTrue(details.contains("<lisans>0</lisans>"), details);
        assertFalse(new File("tc.ini").exists());
    }

    @Test
    void httpCommunicatorMainIsTurnedAwayForItsPlaceholderSession() {
        Exception e = assertThrows(Exception.class, () -> HTTPCommunicator.main(new String[0]));
        assertTrue(e.getMessage().startsWith("Sunucu hata bildirdi"), e.getMessage());
    }

    @Test
    void testMainLogsTheSessionOut() throws Exception {
        String cookie = login();
        test.main(new String[0]);
        assertNull(held(cookie));
    }

    @Test
    void testPostPrintsThePageGzippedOrNot() throws Exception {
        String cookie = login();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard output with autoflush; the original stream is put back in finally even
        // if a post throws.
        System.setOut(new PrintStream(printed, true));
        try {
            test.post("https://avukat.uyap.gov.tr/jsp/icra_takip/takip.jsp", "il=34", cookie);
            test.post(elsewhere("/takip.jsp"), "il=34", "k=v");
        } finally {
            System.setOut(out);
        }
        // Both pages are printed without a separator, so the portal's echo and the local server's
        // echo run together.
        assertEquals("POST /jsp/icra_takip/takip.jsp\n\nil=34POST /takip.jsp cookie=k=v", printed.toString().trim());
    }

    @Test
    void aRequestGetsThePageItselfFromAServerThatCompressesWhatItIsAskedFor() throws Exception {
        // The request asks for deflate, so the local server deflates; the plain text here shows
        // request returns the inflated page, and cookie=null that no Cookie header went to this
        // host.
        byte[] page = HTTPCommunicator.getInstance().request("get", elsewhere("/sayfa"), List.of());
        assertEquals("GET /sayfa cookie=null", new String(page, StandardCharsets.UTF_8));
    }
}
