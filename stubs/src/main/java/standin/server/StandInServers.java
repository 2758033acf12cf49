// Stand-in for the outside servers the proxy talks to: the lawyers' portal (avukat.uyap.gov.tr, see Portal),
// the document signing service (signing-service.example and sign-service.example, see SigningService) and
// the licence server (license.example), which always refuses. Port 80 serves http for all of them, chosen by
// the Host header; port 443 serves https for the portal with the key store stubs/portal.p12.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.HexFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

public final class StandInServers {

    static final char[] PASSWORD = "changeit".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean started;
    private static SigningService signing;
    private static Portal portal;

    private StandInServers() {
    }

    /** Starts the servers and keeps running; an argument names the signing service's documents folder. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("standin.documents", args[0]);
        }
        start();
        System.out.println("Stand-in servers: http on port 80 (portal, signing service, licence), https on 443 (portal)");
        Thread.currentThread().join();
    }

    /** Starts the servers once and returns when they listen; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        portal = new Portal();
        signing = new SigningService(find("standin.documents", "documents"));
        HttpHandler licence = ex -> reply(ex, 200, "text/plain; charset=UTF-8", "0".getBytes(StandardCharsets.UTF_8));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        InetAddress local = InetAddress.getLoopbackAddress();

        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        http.createContext("/", guarded(ex -> {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            switch (host) {
                case "avukat.uyap.gov.tr" -> portal.handle(ex);
                case "signing-service.example", "sign-service.example" -> signing.handle(ex);
                case "license.example" -> licence.handle(ex);
                default -> reply(ex, 404, "text/plain", ("No stand-in for host " + host).getBytes(StandardCharsets.UTF_8));
            }
        }));
        http.setExecutor(pool);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(find("standin.portal.p12", "portal.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", guarded(portal));
        https.setExecutor(pool);

        // Started from a daemon thread, so the servers' own threads are daemons too and an in-process caller can end.
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        started = true;
    }

    /** The signed UDF the signing service keeps for a document id, null when none was accepted. */
    public static byte[] signedDocument(String dokumanId) {
        return signing == null ? null : signing.signed(dokumanId);
    }

    /** The holder's number of the portal's live session with this JSESSIONID, null when there is none. */
    public static String portalSession(String id) {
        return portal == null ? null : portal.holder(id);
    }

    private static HttpHandler guarded(HttpHandler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        };
    }

    /** A setting's path, else stubs/name in the working folder or the nearest folder above it. */
    static File find(String property, String name) {
        String set = System.getProperty(property);
        if (set != null) {
            return new File(set);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/" + name);
            if (f.exists()) {
                return f;
            }
        }
        throw new IllegalStateException("stubs/" + name + " not found; set -D" + property);
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (body.length > 0 && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(body);
            }
            body = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** The trimmed text of the first &lt;name&gt;...&lt;/name&gt;, null when absent. */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    static void check(boolean ok, String why) {
        if (!ok) {
            throw new IllegalArgumentException(why);
        }
    }

    /** The CMS signature in der over content: detached ones get the content, encapsulated ones must hold it. */
    static CMSSignedData signedOver(byte[] der, byte[] content) throws Exception {
        CMSSignedData cms = new CMSSignedData(der);
        if (cms.getSignedContent() == null) {
            return new CMSSignedData(new CMSProcessableByteArray(content), der);
        }
        check(Arrays.equals((byte[]) cms.getSignedContent().getContent(), content), "signed content differs");
        return cms;
    }

    /** Verifies every signer against its certificate in the CMS; answers the first signer. */
    static SignerInformation verifiedSigner(CMSSignedData cms) throws Exception {
        SignerInformation first = null;
        for (SignerInformation si : cms.getSignerInfos().getSigners()) {
            check(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate(cms, si))), "signature does not verify");
            first = first == null ? si : first;
        }
        check(first != null, "no signer");
        return first;
    }

    @SuppressWarnings("unchecked")
    static X509CertificateHolder certificate(CMSSignedData cms, SignerInformation si) {
        Collection<X509CertificateHolder> certs = cms.getCertificates().getMatches(si.getSID());
        check(!certs.isEmpty(), "signer certificate missing");
        return certs.iterator().next();
    }
}
