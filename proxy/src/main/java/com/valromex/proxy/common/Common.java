/*
 * Static helpers with no state of their own. A DOM parser reads configuration from a URL. A plain
 * substring scanner pulls element text out of XML strings; Transmitter.transmitData relies on
 * getNodeValue to spot fail replies. Two zip routines read and write UDF documents, which hold
 * content.xml plus a sign.sgn signature. latin1totr repairs Turkish text whose Windows-1254 bytes
 * were decoded as latin1.
 */
package com.valromex.proxy.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;

public class Common {

    public static Document readConfiguration(String url) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // With this feature set, any document that contains a DOCTYPE makes parse throw instead of
        // being read.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // try-with-resources closes the URL stream whether parsing succeeds or fails.
        try (InputStream is = new URL(url).openStream()) {
            return dbf.newDocumentBuilder().parse(is);
        }
    }

    /**
     * Makes HttpsURLConnection accept any certificate and any host name.
     */
    public static void doTrustToCertificates() throws Exception {
        TrustManager[] trustAll = {new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        }};
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, trustAll, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
    }

    /**
     * The text of the first &lt;tag&gt;...&lt;/tag&gt; in xml, null when there is none.
     */
    public static String getNodeValue(String tag, String xml) {
        ArrayList<String> values = getArrayFromXml(tag, xml);
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * As getNodeValue, for text read as latin1; the text is given back as it is.
     */
    public static String getNodeValueLatin(String tag, String xml) {
        // This gives back exactly what getNodeValue gives; callers that want Turkish letters must
        // pass the result through latin1totr themselves.
        return getNodeValue(tag, xml);
    }

    public static boolean HasNode(String tag, String xml) {
        // An empty element such as <a></a> yields "" and so counts as present; only a missing open
        // or close tag gives false.
        return getNodeValue(tag, xml) != null;
    }

    /**
     * The inside of each &lt;tag&gt;...&lt;/tag&gt; in xml, in order.
     */
    public static ArrayList<String> getArrayFromXml(String tag, String xml) {
        ArrayList<String> list = new ArrayList<>();
        // Only the bare form <tag> matches, so an element written with attributes, such as <tag
        // id="1">, is not found.
        String open = "<" + tag + ">";
        String close = "</" + tag + ">";
        // A null xml gives an empty list.
        int start = xml == null ? -1 : xml.indexOf(open);
        while (start >= 0) {
            // Nesting is not tracked: for tag "a", "<a><a>x</a></a>" yields "<a>x". An open tag
            // with no closing tag after it ends the scan, so "<a>1</a><a>2" yields only "1".
            int end = xml.indexOf(close, start + open.length());
            if (end < 0) {
                break;
            }
            list.add(xml.substring(start + open.length(), end));
            // The next search starts after this close tag, so matches never overlap:
            // "<a>1</a>x<a>2</a>" gives ["1", "2"].
            start = xml.indexOf(open, end + close.length());
        }
        return list;
    }

    /**
     * Windows-1254 Turkish letters that were read as latin1 become the Turkish letters again.
     */
    public static String latin1totr(String s) {
        if (s == null) {
            return null;
        }
        // Only these six letters sit at different code points in the two charsets; Ç, Ö, Ü and
        // their lower-case forms share their codes and need no change. Example: "ÞAHÝN" becomes
        // "ŞAHİN".
        return s.replace('Ý', 'İ').replace('Þ', 'Ş').replace('Ð', 'Ğ')
                .replace('ý', 'ı').replace('þ', 'ş').replace('ð', 'ğ');
    }

    /**
     * The content.xml of a UDF (zip) document.
     */
    public static byte[] zipExtractBytes(byte[] zip) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = zis.getNextEntry(); e != null; e = zis.getNextEntry()) {
                // The name must match exactly, so an entry stored as "dir/content.xml" is skipped.
                if ("content.xml".equals(e.getName())) {
                    // After getNextEntry the stream yields only the bytes of the current entry, so
                    // this reads just content.xml.
                    return IOUtils.toByteArray(zis);
                }
            }
        }
        throw new IOException("content.xml bulunamadı");
    }

    /**
     * Writes a UDF at out holding content as content.xml and sgn as sign.sgn.
     */
    public static void zipUDF(File sgn, File content, String out) throws IOException {
        // FileOutputStream replaces any existing file at out.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
            zos.putNextEntry(new ZipEntry("content.xml"));
            zos.write(Files.readAllBytes(content.toPath()));
            // putNextEntry closes the previous entry itself, so the single closeEntry below only
            // needs to close sign.sgn.
            zos.putNextEntry(new ZipEntry("sign.sgn"));
            zos.write(Files.readAllBytes(sgn.toPath()));
            zos.closeEntry();
        }
    }
}
