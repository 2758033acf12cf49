/*
 * Sends requests to one fixed service address and gives the replies back as text or raw bytes. XML
 * requests are posted through the SoapCommunicator singleton, and the parsed Document it returns
 * is serialised back into a string by toText. Downloads and the signed-file upload use the
 * HTTPCommunicator singleton and work on bytes. authenticate stores the token and hash from its
 * reply in static fields that every instance shares, and passes the same two values to
 * SoapCommunicator. Communicator failures reach the caller as exceptions, except in
 * getSecurityTokenFromUyap, which logs them and answers null.
 */
package com.valromex.proxy;

import com.valromex.proxy.common.Common;
import com.valromex.proxy.communicators.HTTPCommunicator;
import com.valromex.proxy.communicators.SoapCommunicator;
import com.valromex.proxy.signer.bean.ApplicationBean;
import com.valromex.proxy.signer.bean.AttachmentEnt;
import com.valromex.proxy.signer.misc.Config;
import com.valromex.uylogin.Base64;

import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Talks to the signing service: XML requests go through SoapCommunicator, files through HTTPCommunicator.
 */
public class Transmitter {

    private static final Logger log = LoggerFactory.getLogger(Transmitter.class);
    static final String SERVICE = "http://signing-service.example";

    /**
     * Static, so the whole JVM holds one token and one hash: each authenticate call overwrites
     * both, and they stay null until the first call sets them.
     */
    public static String token;
    public static String hash;

    public String directProxy(String request, String path) throws Exception {
        // The path is appended exactly as given, so it needs its own leading slash: "/xml/x" gives
        // SERVICE + "/xml/x".
        return transmit(request, SERVICE + path);
    }

    public String authenticate(String request) throws Exception {
        Document doc = SoapCommunicator.getInstance().post(request.getBytes(StandardCharsets.UTF_8), SERVICE + "/xml/token");
        // text answers null when the reply has no such element, so a reply without a token leaves
        // token null and isTokenValid false.
        token = text(doc, "token");
        hash = text(doc, "verification");
        SoapCommunicator.getInstance().setToken(token);
        SoapCommunicator.getInstance().setHash(hash);
        return toText(doc);
    }

    public boolean isTokenValid() {
        // This checks only that a token has been stored, not whether the service still accepts it.
        return token != null;
    }

    public String transmit(String request, String url) throws Exception {
        return toText(SoapCommunicator.getInstance().post(request.getBytes(StandardCharsets.UTF_8), url));
    }

    public byte[] transmitData(String request, String url) throws Exception {
        List<String> headers = Collections.singletonList("Content-Type: text/xml; charset=UTF-8");
        byte[] data = HTTPCommunicator.getInstance().request("post", url, headers, request);
        // Instead of the file the service may answer its fail reply (unknown document, dead token)
        String reply = data.length > 0 && data[0] == '<' ? new String(data, StandardCharsets.UTF_8) : "";
        // Bytes that do not start with '<', such as a zip, give the reply "", and getNodeValue
        // finds no status there, so the data is returned. A reply like
        // <status>fail</status><error_title>T</error_title><error_description>D</error_description>
        // throws "T: D". A missing title or description appears as "null" in the message.
        if ("fail".equals(Common.getNodeValue("status", reply))) {
            throw new Exception(Common.getNodeValue("error_title", reply) + ": " + Common.getNodeValue("error_description", reply));
        }
        return data;
    }

    public String imzaliDokumanYukle(Integer dokumanId, File signedFile, String token, String hash) throws Exception {
        AttachmentEnt file = new AttachmentEnt();
        file.argName = "file";
        file.filename = signedFile.getName();
        file.mimeType = "application/zip";
        // The whole signed file is read into memory and carried base64-encoded in the multipart
        // part.
        file.base64Data = Base64.encode(Files.readAllBytes(signedFile.toPath()));
        // token and hash are taken from the arguments, not from the static fields. A null
        // dokumanId is written as "dokumanId=null".
        String payload = "dokumanId=" + dokumanId + "&token=" + token + "&hash=" + hash;
        byte[] reply = HTTPCommunicator.getInstance().post(payload, SERVICE + "/xml/imzaliDokumanYukle", Collections.singletonList(file));
        return new String(reply, StandardCharsets.UTF_8);
    }

    /**
     * A fresh security token from the sec-token endpoint of the application titled portal; null when
     * there is no such application or the endpoint fails.
     */
    public String getSecurityTokenFromUyap(String portal) {
        List<ApplicationBean> applications = Config.getAppLicationList();
        if (applications == null) {
            return null;
        }
        for (ApplicationBean application : applications) {
            // The title is trimmed but portal is not, so a portal with surrounding spaces matches
            // nothing. The first matching application returns even if its endpoint fails; later
            // applications with the same title are never tried.
            if (application.getTitle().trim().equals(portal)) {
                try {
                    // The endpoint body is trimmed, so a trailing newline is not part of the
                    // token.
                    return IOUtils.toString(new URL(application.getSecurityTokenEndpoint()), StandardCharsets.UTF_8).trim();
                } catch (Exception e) {
                    log.error("Security token could not be read", e);
                    return null;
                }
            }
        }
        return null;
    }

    private static String text(Document doc, String tag) {
        NodeList nl = doc.getElementsByTagName(tag);
        // getElementsByTagName searches the whole tree in document order, so the first element of
        // that name at any depth is used.
        return nl.getLength() == 0 ? null : nl.item(0).getTextContent();
    }

    private static String toText(Document doc) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        // Without the declaration, the returned text starts directly with the root element.
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter sw = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(sw));
        return sw.toString();
    }
}
