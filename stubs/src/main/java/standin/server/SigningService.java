// Stand-in for the document signing service (signing-service.example, sign-service.example): issues tokens
// with their verification hash for a TC number, tells whether a token is live, serves the unsigned UDF
// documents of its documents folder (<dokumanId>.udf) and takes signed UDF uploads, accepting one only when
// its sign.sgn is a CMS signature over its content.xml (verified with BouncyCastle) and that content is the
// document's own. Replies are <root><status>success|fail</status><status_code>1|0</status_code>...</root>.
package standin.server;

import static standin.server.StandInServers.check;
import static standin.server.StandInServers.reply;
import static standin.server.StandInServers.tag;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class SigningService implements HttpHandler {

    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private final File documents;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> signed = new ConcurrentHashMap<>();

    SigningService(File documents) {
        this.documents = documents;
    }

    byte[] signed(String dokumanId) {
        return signed.get(dokumanId);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // The last segment names the operation, so "//xml/dokumanIndirImzasiz" (as the proxy writes it) works too.
        String path = ex.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = ex.getRequestBody().readAllBytes();
        String xml = new String(body, StandardCharsets.UTF_8);
        String result;
        try {
            switch (op) {
                case "token" -> {
                    String tc = tag(xml, "tc");
                    check(tc != null && !tc.isEmpty(), "tc eksik");
                    String token = StandInServers.hex(16);
                    String hash = StandInServers.hex(20);
                    tokens.put(token, hash);
                    result = "<token>" + token + "</token><verification>" + hash + "</verification>";
                }
                case "tokenDurum" -> result = "<durum>" + live(ex, xml) + "</durum>";
                case "dokumanIndirImzasiz" -> {
                    check(live(ex, xml), "Token geçersiz");
                    String id = tag(xml, "dokumanId");
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + id + ".udf\"");
                    reply(ex, 200, "application/octet-stream", Files.readAllBytes(document(id).toPath()));
                    return;
                }
                case "imzaliDokumanYukle" -> {
                    Map<String, byte[]> parts = multipart(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), body);
                    String id = text(parts, "dokumanId");
                    check(live(text(parts, "token"), text(parts, "hash")), "Token geçersiz");
                    File original = document(id);
                    check(parts.containsKey("file"), "Dosya eksik");
                    Map<String, byte[]> udf = unzip(parts.get("file"));
                    byte[] content = udf.get("content.xml");
                    check(content != null && udf.containsKey("sign.sgn"), "UDF içinde content.xml ya da sign.sgn yok");
                    check(Arrays.equals(content, unzip(Files.readAllBytes(original.toPath())).get("content.xml")),
                            "İmzalı içerik dokümanla aynı değil");
                    try {
                        StandInServers.verifiedSigner(StandInServers.signedOver(udf.get("sign.sgn"), content));
                    } catch (Exception e) {
                        throw new IllegalArgumentException("İmza doğrulanamadı: " + e.getMessage());
                    }
                    signed.put(id, parts.get("file"));
                    result = "<dokumanId>" + id + "</dokumanId>";
                }
                default -> throw new IllegalArgumentException("Bilinmeyen işlem: " + op);
            }
        } catch (IllegalArgumentException e) {
            System.out.println("signing service: " + op + " refused: " + e.getMessage());
            send(ex, "<status>fail</status><status_code>0</status_code><error_code>1</error_code><error_title>İşlem başarısız</error_title>"
                    + "<error_description>" + e.getMessage() + "</error_description>");
            return;
        }
        send(ex, "<status>success</status><status_code>1</status_code>" + result);
    }

    private static void send(HttpExchange ex, String inner) throws IOException {
        reply(ex, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + inner + "</root>").getBytes(StandardCharsets.UTF_8));
    }

    /** Token and hash from the XML body, else from the token/verification headers the proxy also sends. */
    private boolean live(HttpExchange ex, String xml) {
        String token = tag(xml, "token");
        String hash = tag(xml, "hash");
        return token != null ? live(token, hash) : live(ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("verification"));
    }

    private boolean live(String token, String hash) {
        return token != null && hash != null && hash.equals(tokens.get(token));
    }

    private File document(String id) {
        File f = new File(documents, id + ".udf");
        check(id != null && id.matches("[A-Za-z0-9_-]+") && f.isFile(), "Doküman bulunamadı: " + id);
        return f;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8).trim() : null;
    }

    private static Map<String, byte[]> unzip(byte[] zip) {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries.put(e.getName(), in.readAllBytes());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("UDF açılamadı: " + e.getMessage());
        }
        return entries;
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        check(b.find(), "multipart/form-data bekleniyor");
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (int at = indexOf(body, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd);
            if (next < 0) {
                break;
            }
            Matcher n = NAME.matcher(new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1));
            if (n.find()) {
                parts.put(n.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
