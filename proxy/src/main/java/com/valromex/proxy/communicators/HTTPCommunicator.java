/*
 * Sends HTTP and HTTPS requests for the proxy and returns each reply either as a byte array or as
 * a response whose body is held in memory. Every request method builds a fresh client through
 * getHttpClient, runs one request and shuts that client's connection manager down, so no
 * connection outlives a call. The shared instance stores a cookie string that communicate and
 * doLogout put on their requests, while request and requestRaw take raw header lines from the
 * caller instead. For POSTs, communicate splits a URL-encoded payload into name-value pairs and
 * sends them either as a form or, when attachments are given, as a multipart body with their
 * base64 data decoded to binary.
 */
package com.valromex.proxy.communicators;

import com.valromex.proxy.signer.bean.AttachmentEnt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpProtocolParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTTPCommunicator extends Communicator {
    private static final Logger log = LoggerFactory.getLogger(HTTPCommunicator.class);
    /**
     * Created on the first getInstance call; the constructor is private, so other classes reach
     * the communicator only through getInstance and share its stored cookie.
     */
    private static HTTPCommunicator instance = null;

    /**
     * Whole Cookie header value, such as a name=value pair, sent as is by communicate and
     * doLogout; while it is null, communicate sends no Cookie header.
     */
    private String jsession_id = null;

    private HTTPCommunicator() {
    }

    /**
     * Stored verbatim, so the caller must pass the full cookie text and not only the id; it
     * applies to every later communicate and doLogout call on this instance.
     */
    public void setJSessionID(String jsid) {
        this.jsession_id = jsid;
    }

    public String getJSessionID() {
        return jsession_id;
    }

    /**
     * Returns the same object on every call after the first, so a cookie set through one caller is
     * seen by all later callers of getInstance.
     */
    public static HTTPCommunicator getInstance() {
        log.debug("HTTPCommunicator.getInstance()");
        if(instance == null) {
            instance = new HTTPCommunicator();
        }
        return instance;
    }

    /**
     * Sends a GET to a fixed logout address with the stored cookie, prints the status code, reason
     * phrase and body to standard output, and shuts the client down in the finally block whether
     * or not the request succeeds.
     */
    public void doLogout(String session) throws Exception {
        HttpClient client = getHttpClient();
        HttpGet get = new HttpGet("https://avukat.uyap.gov.tr/kill_session.uyap");
        get.setHeader("Cookie", jsession_id);
        try {
            HttpResponse response = client.execute(get);
            System.out.println("Logout:");
            System.out.println(response.getStatusLine().getStatusCode());
            System.out.println(response.getStatusLine().getReasonPhrase());
            System.out.println(IOUtils.toString(response.getEntity().getContent()));
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Sends payload as a POST: a multipart body when base64AttachEnts has entries, otherwise a
     * URL-encoded form. Returns the reply body for status 200 and throws for any other status.
     */
    public byte[] post(String payload, String url, final List<AttachmentEnt> base64AttachEnts) throws Exception {
        return communicate(payload, url, "post", base64AttachEnts);
    }

    /**
     * communicate builds no body for GET, so payload is only logged; any query string must already
     * be part of url.
     */
    public byte[] get(String payload, String url) throws Exception {
        return communicate(payload, url, "get", null);
    }

    /**
     * Delegates with an empty payload, so any method other than get becomes a POST with an empty
     * body.
     */
    public byte[] request(String method, String url, List<String> headers) throws IOException, Exception {
        return request(method, url, headers, "");
    }

    /**
     * Any method other than get, in any letter case, goes out as a POST carrying the payload bytes
     * unchanged. Returns the whole response without checking its status, and does not add the
     * stored cookie.
     */
    public HttpResponse requestRaw(String method, String url, List<String> headers, byte[] payload) throws Exception {
        HttpClient httpClient = getHttpClient();
        HttpRequestBase post;

        if (method.equalsIgnoreCase("get")) {
            post = new HttpGet(url);
        } else {
            post = new HttpPost(url);
            ((HttpPost) post).setEntity(new ByteArrayEntity(payload));
        }

        // Each line is split at its first colon, so "Host: a:8080" gives name "Host" and value
        // "a:8080"; lines with no colon, or with one only at the start, are skipped.
        for (String line : headers) {
            if (line.indexOf(":") > 0) {
                String headerKey = line.substring(0, line.indexOf(":")).trim();
                String headerVal = line.substring(line.indexOf(":") + 1).trim();
                post.addHeader(headerKey, headerVal);
                log.debug("Added this header line| {} : {} ", headerKey, headerVal);
            }
        }

        // Added after the caller's lines with addHeader, which appends rather than replaces, so a
        // caller's own Accept line goes out beside this one. Identity asks the server for an
        // uncompressed body.
        post.addHeader("Accept-Encoding", "identity");
        post.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        post.addHeader("Accept-Language", "en-US,en;q=0.5");

        HttpResponse result = httpClient.execute(post);
        // the reply is kept in memory so that this call's connection manager can be shut down
        result.setEntity(new BufferedHttpEntity(result.getEntity()));
        // Shutting the manager down closes the socket, which is why the entity is buffered on the
        // line above; the caller reads the body from memory afterwards.
        httpClient.getConnectionManager().shutdown();

        return result;
    }

    /**
     * Same steps as the byte version, except the POST body is the string encoded as UTF-8.
     */
    public HttpResponse requestRaw(String method, String url, List<String> headers, String payload) throws Exception {
        HttpClient httpClient = getHttpClient();
        HttpRequestBase post;

        if (method.equalsIgnoreCase("get")) {
            post = new HttpGet(url);
        } else {
            post = new HttpPost(url);
            try {
                ((HttpPost) post).setEntity(new StringEntity(payload, "UTF-8"));
            } catch (UnsupportedCharsetException ex) {
                java.util.logging.Logger.getLogger(HTTPCommunicator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Header lines are parsed as in the byte version: split at the first colon, trimmed, and
        // skipped when no colon follows a name.
        for (String line : headers) {
            if (line.indexOf(":") > 0) {
                String headerKey = line.substring(0, line.indexOf(":")).trim();
                String headerVal = line.substring(line.indexOf(":") + 1).trim();
                post.addHeader(headerKey, headerVal);
                log.debug("Added this header line| {} : {} ", headerKey, headerVal);
            }
        }

        post.addHeader("Accept-Encoding", "identity");
        post.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        post.addHeader("Accept-Language", "en-US,en;q=0.5");

        HttpResponse result = httpClient.execute(post);
        // the reply is kept in memory so that this call's connection manager can be shut down
        result.setEntity(new BufferedHttpEntity(result.getEntity()));
        httpClient.getConnectionManager().shutdown();

        return result;
    }


    /**
     * Unlike communicate, returns the body for any status code and does not add the stored cookie,
     * so session headers must come in headers. Unlike requestRaw, it returns only the body bytes.
     */
    public byte[] request(String method, String url, List<String> headers, String payload) throws IOException, Exception {
        HttpClient httpClient = getHttpClient();
        log.debug("Communicate {} ", url);
        byte[] responseBody = null;
        log.debug("HTTPC: {} data to {} ", method, url);

        HttpRequestBase post;

        if (method.equalsIgnoreCase("get")) {
            post = new HttpGet(url);
        } else {
            post = new HttpPost(url);
            try {
                ((HttpPost) post).setEntity(new StringEntity(payload, "UTF-8"));
            } catch (UnsupportedCharsetException ex) {
                java.util.logging.Logger.getLogger(HTTPCommunicator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Same first-colon parsing as requestRaw; a line such as "Cookie: a=b" adds name "Cookie"
        // with value "a=b".
        for (String line : headers) {
            if (line.indexOf(":") > 0) {
                String headerKey = line.substring(0, line.indexOf(":")).trim();
                String headerVal = line.substring(line.indexOf(":") + 1).trim();
                post.addHeader(headerKey, headerVal);
                log.debug("Added this header line| {} : {} ", headerKey, headerVal);
            }
        }

        post.addHeader("Accept-Encoding", "identity");
        post.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        post.addHeader("Accept-Language", "en-US,en;q=0.5");

        try {
            // Any exception from execute skips the body read but still reaches the outer finally,
            // which shuts the client down.
            HttpResponse result = httpClient.execute(post);

            log.debug("Response status code: {} ", result);

            log.debug("isChunked: {}", result.getEntity().isChunked());
            log.debug("isRepeatable: {}", result.getEntity().isRepeatable());
            log.debug("isStreaming: {}", result.getEntity().isStreaming());

            boolean is_download_file = false;
            for (Header h : result.getAllHeaders()) {
                if (h.getName().equals("Content-Disposition") && h.getValue().contains("attachment")) {
                    is_download_file = true;
                    break;
                }
            }


            // Consume response content
            InputStream is = result.getEntity().getContent();
            try {
                log.debug("AS DATA");
                // Reads the stream to its end, so the whole body is held in memory; an empty body
                // gives a zero-length array.
                responseBody = IOUtils.toByteArray(is);

            } finally {
                // Finishes the entity so the connection is released before the outer finally shuts
                // the manager down.
                result.getEntity().consumeContent();
                is.close();
            }

            log.debug("Response body: {} ", responseBody);
        } finally {
            // Runs after success and after any exception alike, so each call's client is torn down
            // either way.
            httpClient.getConnectionManager().closeExpiredConnections();
            httpClient.getConnectionManager().shutdown();
        }
        return responseBody;
    }

    /**
     * Splits on '&' first and decodes afterwards, so "a=1%262&b" gives the pairs (a, "1&2") and
     * (b, ""). Trailing '&' characters give no pairs, but an empty payload still gives one pair
     * with an empty name and value.
     */
    private List<NameValuePair> getUrlParams(String payload) throws Exception {
        // split first, then decode each name and value, so that encoded '&' and '=' stay in them
        String[] params = payload.split("&");
        // Prints each raw, still-encoded pair to standard output before any decoding.
        System.out.println(">>>>>>>>>>>>Listing PARAMS ?>>>>>>>>>>>>");
        for (String s : params) {
            System.out.println(s);
        }
        System.out.println("END LISTNG");
        List<NameValuePair> retList = new ArrayList<>();
        for (String part : params) {
            // Limit 2 keeps any later '=' signs in the value: "x=a=b" gives name "x" and value
            // "a=b".
            String[] temp = part.split("=", 2);
            // URLDecoder turns '+' into a space and %XX escapes into UTF-8 characters, and throws
            // IllegalArgumentException on a malformed escape such as a lone '%'.
            String key = URLDecoder.decode(temp[0], "UTF-8");
            String value = "";
            if (temp.length > 1) {
                value = URLDecoder.decode(temp[1], "UTF-8");
            }
            // Trimming happens after decoding, so spaces at the edges, even encoded ones such as
            // "+a+", are dropped.
            retList.add(new BasicNameValuePair(key.trim(), value.trim()));
        }
        return retList;
    }

    /**
     * Puts every payload pair in first as a UTF-8 text part under its name, then one binary part
     * for each attachment, in list order.
     */
    private MultipartEntity getMultipartEntity(String payload, final List<AttachmentEnt> base64AttachEnts) throws Exception {
        MultipartEntity mpEntity = new MultipartEntity();
        List<NameValuePair> urlParams = getUrlParams(payload);
        for (NameValuePair param : urlParams) {
            ContentBody body = new StringBody(param.getValue(), StandardCharsets.UTF_8);
            FormBodyPart fbp = new FormBodyPart(param.getName(), body);
            mpEntity.addPart(fbp);
        }

        for (AttachmentEnt attach : base64AttachEnts) {
            // base64Data is decoded to raw bytes and sent as a file part under argName, carrying
            // the attachment's MIME type and filename.
            ContentBody body = new ByteArrayBody(Base64.decodeBase64(attach.base64Data), attach.mimeType, attach.filename);
            FormBodyPart fbp = new FormBodyPart(attach.argName, body);
            mpEntity.addPart(fbp);
        }
        return mpEntity;
    }

    /**
     * The decoded pairs are encoded again by the library as application/x-www-form-urlencoded
     * UTF-8, so the body sent follows the library's escaping rather than the caller's original
     * text.
     */
    private UrlEncodedFormEntity getFormEntity(String payload) throws Exception {
        List<NameValuePair> urlParameters = getUrlParams(payload);
        return new UrlEncodedFormEntity(urlParameters, "UTF-8");
    }

    /**
     * Registers plain sockets for http on port 80 and the library's default SSL socket factory for
     * https on 443, then wraps them in a new client.
     */
    public HttpClient getHttpClient() throws Exception {
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        PlainSocketFactory pf = new PlainSocketFactory();

        Scheme httpScheme = new Scheme("http", 80, pf);
        Scheme httpsScheme = new Scheme("https", 443, sf);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(httpScheme);
        schemeRegistry.register(httpsScheme);

        // A new manager is made on every call; each caller shuts it down after its single request,
        // so no client is reused between calls.
        ThreadSafeClientConnManager tcm = new ThreadSafeClientConnManager(schemeRegistry);
        HttpClient client = new DefaultHttpClient(tcm);

        // Every request from this client carries this fixed browser-style user agent string.
        HttpProtocolParams.setUserAgent(client.getParams(), "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.167 Safari/537.36");

        return client;
    }

    /**
     * Builds the request first and the client only afterwards, so an error while building the
     * body, such as a bad escape in payload, throws before any client is created.
     */
    private byte[] communicate(String payload, String url, String method, final List<AttachmentEnt> base64AttachEnts) throws Exception {
        log.debug("Communicate {} ", url);
        byte[] responseBody = null;
        log.debug("HTTPC: {} data to {} ", method, url);
        log.debug("REQUEST TO LOG.PHP {}", payload);

        HttpRequestBase post;

        if (method.equalsIgnoreCase("get")) {
            post = new HttpGet(url);
        } else {
            post = new HttpPost(url);
            HttpEntity entity;
            // A null list and an empty list both lead to the URL-encoded form body.
            if (base64AttachEnts != null && base64AttachEnts.size() > 0) {
                entity = getMultipartEntity(payload, base64AttachEnts);
            } else {
                entity = getFormEntity(payload);
            }
            ((HttpPost) post).setEntity(entity);
        }

        HttpClient httpClient = getHttpClient();

        // The stored value becomes the whole Cookie header, replacing any Cookie header already
        // set on the request.
        if (jsession_id != null) {
            log.info(">>>>>>>>>>>>>>>>>>>>SESSION ID set");
            post.setHeader("Cookie", jsession_id);
        }

        try {
            HttpResponse result = httpClient.execute(post);

            log.debug("Response status code: {} ", result);

            // Thrown inside the try, so the finally still shuts the client down; the message ends
            // with the reason phrase of the status line.
            if (result.getStatusLine().getStatusCode() != 200) {
                throw new Exception("Sunucu hata bildirdi: " + result.getStatusLine().getReasonPhrase());
            }

            log.debug("isChunked: {}", result.getEntity().isChunked());
            log.debug("isRepeatable: {}", result.getEntity().isRepeatable());
            log.debug("isStreaming: {}", result.getEntity().isStreaming());

            boolean is_download_file = false;
            for (Header h : result.getAllHeaders()) {
                if (h.getName().equals("Content-Disposition") && h.getValue().contains("attachment")) {
                    is_download_file = true;
                    break;
                }
            }


            // Consume response content
            InputStream is = result.getEntity().getContent();
            try {
                log.debug("AS DATA");
                // Reads the whole reply into memory; consumeContent in the finally then releases
                // the connection before the outer finally shuts it down.
                responseBody = IOUtils.toByteArray(is);

            } finally {
                result.getEntity().consumeContent();
                is.close();
            }

            log.debug("Response body: {} ", responseBody);
        } finally {
            httpClient.getConnectionManager().closeExpiredConnections();
            httpClient.getConnectionManager().shutdown();
        }
        return responseBody;
    }

    private static byte[] gzip(String input) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzos = null;
        try {
            gzos = new GZIPOutputStream(baos);
            gzos.write(input.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzos != null) try {
                gzos.close();
            } catch (IOException ignore) {
            }
        }

        return baos.toByteArray();
    }

    /**
     * Sends one form POST through communicate with a fixed payload, address and cookie value,
     * using a new instance rather than the shared one.
     */
    public static void main(String[] args) throws Exception {
        String payload = "data=%3Croot%3E%0D%0A++%3Cother%3E%0D%0A++++%3Cil%3E34%3C%2Fil%3E%0D%0A++++%3Cadliye%3E1001497%3C%2Fadliye%3E%0D%0A++++%3Ctakip_tipi%3E-9999%3C%2Ftakip_tipi%3E%0D%0A++++%3Ctakip_ana_turu%3E1%3C%2Ftakip_ana_turu%3E%0D%0A++++%3Ctakip_yolu%3E0%3C%2Ftakip_yolu%3E%0D%0A++++%3Ctakip_sekli%3E0%3C%2Ftakip_sekli%3E%0D%0A++++%3Ctakip_mahiyeti%3E1307%3C%2Ftakip_mahiyeti%3E%0D%0A++++%3Caciklama48_4%3EAlaca%C4%9F%C4%B1n+tahsili+tarihine+kadar+%5Byuzde%5D......+faizi+masraf+ve+vekalet+%C3%BCcreti+ile+tahsili%2Ck%C4%B1smi+%C3%B6demelerde+BK.100+e+g%C3%B6re+yap%C4%B1lmas%C4%B1n%C4%B1+talep+ederim.%3C%2Faciklama48_4%3E%0D%0A++++%3Caciklama48_9%3EHAC%C4%B0Z+YOLU%3C%2Faciklama48_9%3E%0D%0A++++%3Cbk%3Etrue%3C%2Fbk%3E%0D%0A++++%3Cbsmv%3Efalse%3C%2Fbsmv%3E%0D%0A++++%3Ckkdf%3Efalse%3C%2Fkkdf%3E%0D%0A++++%3Cvkdv%3Efalse%3C%2Fvkdv%3E%0D%0A++++%3Ckdv%3Efalse%3C%2Fkdv%3E%0D%0A++++%3Coiv%3Efalse%3C%2Foiv%3E%0D%0A++++%3Ctakibe_esas_miktar%3E1000%2C00%3C%2Ftakibe_esas_miktar%3E%0D%0A++++%3Codeme_sekli%3Enull%3C%2Fodeme_sekli%3E%0D%0A++%3C%2Fother%3E%0D%0A++%3Ctaraflar%3E%0D%0A++++%3Ctaraf%3E%0D%0A++++++%3Ctaraf_id%3E1%3C%2Ftaraf_id%3E%0D%0A++++++%3CkisiKurum%3E0%3C%2FkisiKurum%3E%0D%0A++++++%3CkisiKurumId%3E100000000%3C%2FkisiKurumId%3E%0D%0A++++++%3Ctc%3E11111111110%3C%2Ftc%3E%0D%0A++++++%3Cad%3EALI%3C%2Fad%3E%0D%0A++++++%3Csoyad%3EYILMAZ%3C%2Fsoyad%3E%0D%0A++++++%3Ctam_ad%3EALI+YILMAZ%3C%2Ftam_ad%3E%0D%0A++++++%3CbabaAdi%3EAHMET%3C%2FbabaAdi%3E%0D%0A++++++%3CdogumTarihi%3E01%2F01%2F1980%3C%2FdogumTarihi%3E%0D%0A++++++%3CrolId%3E21%3C%2FrolId%3E%0D%0A++++++%3CrolAdi%3EALACAKLI%3C%2FrolAdi%3E%0D%0A++++++%3Ciban%2F%3E%0D%0A++++++%3CbankaAdi%2F%3E%0D%0A++++++%3Cadres_tur%3EADRTR00008%3C%2Fadres_tur%3E%0D%0A++++++%3Cil_adi%3EMernis+Adresi%3C%2Fil_adi%3E%0D%0A++++++%3Cilce_adi%3EMernis+Adresi%3C%2Filce_adi%3E%0D%0A++++++%3Cpk%2F%3E%0D%0A++++++%3Ccep%2F%3E%0D%0A++++++%3Cev%2F%3E%0D%0A++++++%3Cfaks%2F%3E%0D%0A++++++%3Cadres%3EMernis+Adresi%3C%2Fadres%3E%0D%0A++++%3C%2Ftaraf%3E%0D%0A++++%3Ctaraf%3E%0D%0A++++++%3Ctaraf_id%3E2%3C%2Ftaraf_id%3E%0D%0A++++++%3CkisiKurum%3E0%3C%2FkisiKurum%3E%0D%0A++++++%3CkisiKurumId%2F%3E%0D%0A++++++%3Ctc%3E22222222220%3C%2Ftc%3E%0D%0A++++++%3Cad%3EMEHMET+CAN%3C%2Fad%3E%0D%0A++++++%3Csoyad%3EDEMIR%3C%2Fsoyad%3E%0D%0A++++++%3Ctam_ad%3EMEHMET+CAN+DEMIR%3C%2Ftam_ad%3E%0D%0A++++++%3CbabaAdi%3EHASAN%3C%2FbabaAdi%3E%0D%0A++++++%3CdogumTarihi%3E01%2F01%2F1981%3C%2FdogumTarihi%3E%0D%0A++++++%3CrolId%3E22%3C%2FrolId%3E%0D%0A++++++%3CrolAdi%3EBOR%C3%87LU+VE+M%C3%9CFL%C4%B0S%3C%2FrolAdi%3E%0D%0A++++++%3Ciban%2F%3E%0D%0A++++++%3CbankaAdi%2F%3E%0D%0A++++++%3Cadres_tur%3EADRTR00008%3C%2Fadres_tur%3E%0D%0A++++++%3Cil_adi%3EMernis+Adresi%3C%2Fil_adi%3E%0D%0A++++++%3Cilce_adi%3EMernis+Adresi%3C%2Filce_adi%3E%0D%0A++++++%3Cpk%2F%3E%0D%0A++++++%3Ccep%2F%3E%0D%0A++++++%3Cev%2F%3E%0D%0A++++++%3Cfaks%2F%3E%0D%0A++++++%3Cadres%3EMernis+Adresi%3C%2Fadres%3E%0D%0A++++%3C%2Ftaraf%3E%0D%0A++%3C%2Ftaraflar%3E%0D%0A++%3CdosyaIBAN%2F%3E%0D%0A++%3Ccekler%2F%3E%0D%0A++%3Csenetler%2F%3E%0D%0A++%3Cpoliceler%2F%3E%0D%0A++%3Ckontratlar%2F%3E%0D%0A++%3Cdigerler%3E%0D%0A++++%3Cdiger%3E%0D%0A++++++%3Ctip%3EDi%C4%9Fer%3C%2Ftip%3E%0D%0A++++++%3Cdiger_id%3E1%3C%2Fdiger_id%3E%0D%0A++++++%3Cno%2F%3E%0D%0A++++++%3Cmeblag%3E1000%2C00%3C%2Fmeblag%3E%0D%0A++++++%3Cmeblag_tur%3EPRBRMTL%3C%2Fmeblag_tur%3E%0D%0A++++++%3Cmeblag_tur_ack%3ETL-T%C3%BCrk+Liras%C4%B1%3C%2Fmeblag_tur_ack%3E%0D%0A++++++%3Ctarih%3E14%2F12%2F2016%3C%2Ftarih%3E%0D%0A++++++%3Caciklama%3EFATURA%3C%2Faciklama%3E%0D%0A++++++%3Calacak_kalemleri%3E%0D%0A++++++++%3Calacak_kalemi%3E%0D%0A++++++++++%3Caciklama%2F%3E%0D%0A++++++++++%3Calacak_aciklama%2F%3E%0D%0A++++++++++%3Ckdv%3Efalse%3C%2Fkdv%3E%0D%0A++++++++++%3Calacak_tutar%3E1000%2C00%3C%2Falacak_tutar%3E%0D%0A++++++++++%3Calacak_kalem_kod%3E3%3C%2Falacak_kalem_kod%3E%0D%0A++++++++++%3Calacak_kalem_kod_turu%3E1%3C%2Falacak_kalem_kod_turu%3E%0D%0A++++++++++%3Calacak_kalem_adi%3EDi%C4%9Fer+As%C4%B1l+Alaca%C4%9F%C4%B1%3C%2Falacak_kalem_adi%3E%0D%0A++++++++++%3Ctutar_tur%3EPRBRMTL%3C%2Ftutar_tur%3E%0D%0A++++++++++%3Ctutar_tur_adi%3ETL-T%C3%BCrk+Liras%C4%B1%3C%2Ftutar_tur_adi%3E%0D%0A++++++++++%3Cborclular%3E%0D%0A++++++++++++%3Cborclu%3E%0D%0A++++++++++++++%3Ctaraf_id%3E2%3C%2Ftaraf_id%3E%0D%0A++++++++++++++%3Ctam_ad%3EMEHMET+CAN+DEMIR%3C%2Ftam_ad%3E%0D%0A++++++++++++%3C%2Fborclu%3E%0D%0A++++++++++%3C%2Fborclular%3E%0D%0A++++++++++%3Calacaklilar%3E%0D%0A++++++++++++%3Calacakli%3E%0D%0A++++++++++++++%3Ctaraf_id%3E1%3C%2Ftaraf_id%3E%0D%0A++++++++++++++%3Ctam_ad%3EALI+YILMAZ%3C%2Ftam_ad%3E%0D%0A++++++++++++%3C%2Falacakli%3E%0D%0A++++++++++%3C%2Falacaklilar%3E%0D%0A++++++++++%3Cdoviz_kur_cevrimi%2F%3E%0D%0A++++++++++%3Cfaizler%2F%3E%0D%0A++++++++%3C%2Falacak_kalemi%3E%0D%0A++++++%3C%2Falacak_kalemleri%3E%0D%0A++++%3C%2Fdiger%3E%0D%0A++%3C%2Fdigerler%3E%0D%0A++%3Cmasraflar%3E%0D%0A++++%3Cmasraf%3E%0D%0A++++++%3Cid%3E4000%3C%2Fid%3E%0D%0A++++++%3CisDefault%3Etrue%3C%2FisDefault%3E%0D%0A++++++%3Ctutar%3E6.8%3C%2Ftutar%3E%0D%0A++++++%3Caciklama%3ETBB+Hesab%C4%B1na+Yatacak+Olan%3C%2Faciklama%3E%0D%0A++++++%3Cmasraf_tur%3E1%3C%2Fmasraf_tur%3E%0D%0A++++++%3Cmasraf_tur_ack%3EVekalet+Baro+Pulu%3C%2Fmasraf_tur_ack%3E%0D%0A++++%3C%2Fmasraf%3E%0D%0A++%3C%2Fmasraflar%3E%0D%0A%3C%2Froot%3E&filename=takip_talebi.udf";
        String url = "https://avukat.uyap.gov.tr/jsp/icra_takip/takip_talebi_olustur.avukat";
        String method = "post";
        String session = "JSESSIONID=YOUR_SESSION_ID";
        HTTPCommunicator com1 = new HTTPCommunicator();
        com1.setJSessionID(session);
        com1.communicate(payload, url, method, null);
    }
}
