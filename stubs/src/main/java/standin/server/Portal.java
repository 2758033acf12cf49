// Stand-in for the lawyers' portal at avukat.uyap.gov.tr: serves desktop-config.xml, issues security tokens,
// logs in with a CMS signature over the data-to-sign that carries an issued token in its signer-location
// attribute (verified with BouncyCastle), keeps sessions by JSESSIONID cookie for the certificate holder's
// SERIALNUMBER, logs out, and answers pages only within a live session (else a redirect to its login page).
package standin.server;

import static standin.server.StandInServers.check;
import static standin.server.StandInServers.reply;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

final class Portal implements HttpHandler {

    static final String LOGIN_PAGE = "/index.jsp";
    private static final Pattern SESSION = Pattern.compile("JSESSIONID=([0-9a-f]+)");

    private final byte[] config;
    private final byte[] dataToSign;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    Portal() throws IOException {
        try (InputStream in = Portal.class.getResourceAsStream("/desktop-config.xml")) {
            config = in.readAllBytes();
        }
        dataToSign = StandInServers.tag(new String(config, StandardCharsets.UTF_8), "data-to-sign").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String session = session(ex);
        switch (path) {
            case "/desktop-config.xml" -> reply(ex, 200, "text/xml; charset=UTF-8", config);
            case "/sec-token" -> {
                String token = StandInServers.hex(16);
                tokens.add(token);
                reply(ex, 200, "text/plain", token.getBytes(StandardCharsets.UTF_8));
            }
            case "/login-esign" -> {
                try {
                    String id = login(formField(new String(body, StandardCharsets.UTF_8), "signedData"));
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
                    reply(ex, 200, "text/plain; charset=UTF-8", "OK".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    System.out.println("portal: login refused: " + e.getMessage());
                    reply(ex, 403, "text/plain; charset=UTF-8", ("Giriş reddedildi: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
                }
            }
            case "/kill_session.uyap" -> {
                boolean ended = session != null && sessions.remove(session) != null;
                reply(ex, 200, "text/plain; charset=UTF-8", (ended ? "Oturum kapatıldı" : "Oturum yok").getBytes(StandardCharsets.UTF_8));
            }
            case LOGIN_PAGE -> reply(ex, 200, "text/html; charset=UTF-8",
                    "<html><body><h1>Giriş</h1><p>E-imza ile giriş yapınız.</p></body></html>".getBytes(StandardCharsets.UTF_8));
            default -> page(ex, path, body, session == null ? null : sessions.get(session));
        }
    }

    private void page(HttpExchange ex, String path, byte[] body, String holder) throws IOException {
        if (holder == null) {
            ex.getResponseHeaders().set("Location", LOGIN_PAGE);
            reply(ex, 302, "text/html", new byte[0]);
        } else if (path.contains("avukat_kisisel_bilgileri_sorgula")) {
            reply(ex, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><tcKimlikNo>" + holder
                    + "</tcKimlikNo></root>").getBytes(StandardCharsets.UTF_8));
        } else {
            String echo = ex.getRequestMethod() + " " + ex.getRequestURI() + "\n\n" + new String(body, StandardCharsets.UTF_8);
            reply(ex, 200, "text/plain; charset=UTF-8", echo.getBytes(StandardCharsets.UTF_8));
        }
    }

    String holder(String session) {
        return sessions.get(session);
    }

    /** Verifies the signed login and answers the new session's id; throws with the reason when refused. */
    private String login(String signedData) throws Exception {
        check(signedData != null, "no signedData");
        CMSSignedData cms = StandInServers.signedOver(Base64.getMimeDecoder().decode(signedData), dataToSign);
        SignerInformation signer = StandInServers.verifiedSigner(cms);
        Attribute location = signer.getSignedAttributes() == null ? null
                : signer.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_ets_signerLocation);
        check(location != null, "no signer-location attribute");
        RDN[] serial = StandInServers.certificate(cms, signer).getSubject().getRDNs(BCStyle.SERIALNUMBER);
        check(serial.length > 0, "certificate has no SERIALNUMBER");
        List<String> texts = new ArrayList<>();
        strings(location.getAttrValues(), texts);
        check(texts.stream().anyMatch(tokens::remove), "no token this portal issued");
        String id = StandInServers.hex(16);
        sessions.put(id, IETFUtils.valueToString(serial[0].getFirst().getValue()));
        return id;
    }

    /** Collects every string inside an ASN.1 value (the signer-location's country, locality, address lines). */
    private static void strings(ASN1Encodable value, List<String> out) {
        if (value instanceof ASN1String s) {
            out.add(s.getString().trim());
        } else if (value instanceof ASN1TaggedObject t) {
            strings(t.getBaseObject(), out);
        } else if (value instanceof ASN1Sequence || value instanceof ASN1Set) {
            for (ASN1Encodable e : value instanceof ASN1Sequence q ? q.toArray() : ((ASN1Set) value).toArray()) {
                strings(e, out);
            }
        }
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        Matcher m = SESSION.matcher(cookies == null ? "" : String.join(";", cookies));
        return m.find() ? m.group(1) : null;
    }
}
