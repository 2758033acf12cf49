/*
 * Posts an XML payload to a URL through one shared instance and returns the response parsed as a
 * DOM document. communicate sends the body as UTF-8 text/xml with fixed and optional headers,
 * rejects any non-200 status, reads the body, and parses it with DOCTYPE declarations refused. It
 * then turns a "fail" status element into an exception. The proxy type, hash and token set on the
 * instance beforehand are read on every call, so they carry over from one request to the next.
 */
package com.valromex.proxy.communicators;

import com.valromex.proxy.common.Common;
import com.valromex.proxy.common.ProxyType;
import com.valromex.proxy.common.ResponseParseException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SoapCommunicator extends Communicator {

	private static final Logger log = LoggerFactory.getLogger(SoapCommunicator.class);
	
    /**
     * The single shared instance, created on the first getInstance call and returned unchanged
     * afterwards.
     */
    private static SoapCommunicator instance = null;
    private ProxyType proxyType = null;
    private SoapCommunicator() {
    	log.debug("new SoapCommunicator");
    }
    public static SoapCommunicator getInstance() {
    	log.debug("SoapCommunicator.getInstance()");
   		if (instance == null) {
   			instance = new SoapCommunicator();
   		}
   		return instance;
     }
    
    public void setProxyingType(ProxyType pt) {
    	this.proxyType = pt;
    }
    
    public Document post(byte[] payload, String url) throws ResponseParseException, Exception {
    	return communicate(payload, url);
    }

	private Document communicate(byte[] payload, String url) throws ResponseParseException, Exception {
		log.debug("Communicate {} ", url);
		
		Document doc = null;
		String responseBody = null;
		
		HttpPost post = new HttpPost(url);
		
		log.debug("Posting data to {} ", url);
		log.debug("Request len: {} and content: {}", payload.length, new String(payload,"UTF-8"));
		
		HttpEntity entity = new StringEntity(new String(payload, "UTF-8"), "text/xml", "UTF-8");
		
		post.setEntity(entity);

		post.setHeader("application", "uyap");
		// The proxy header is only sent once setProxyingType has been given a non-null value.
		if (proxyType != null) {
			post.setHeader("proxy", proxyType.name());
		}
		
		// Only the token is checked. When it is set, the hash goes out as the verification header
		// even if no hash was ever set.
		if (isTokenSet()) {
			post.setHeader("verification", getHash());
			post.setHeader("token", getToken());
		}
		
		HttpClient httpclient = new DefaultHttpClient();
		Common.doTrustToCertificates();
		
		log.debug("Executing request with {}", post);
		try {
			HttpResponse result = httpclient.execute(post);
			log.debug("Response status code: {} ", result);
			// Any status other than 200 is thrown as a plain Exception before the body is read,
			// including other 2xx codes such as 204.
			if (result.getStatusLine().getStatusCode() != 200) {
				throw new Exception("Sunucu hata bildirdi: " + result);
			}

			InputStream is = result.getEntity().getContent();
			try {
				responseBody = IOUtils.toString(is, "UTF-8");
			} finally {
				is.close();
			}

			log.debug("Response body: {} ", responseBody);
			doc = parseResponse(responseBody);
			Exception ex = getErrorFromDocument(doc);
			if (ex != null) {
				log.error("throwing exception ", ex);
				throw ex;
			}
		} finally {
			// A new client is created on every call, so its connection manager is shut down here
			// whether the request, the parsing or the error check failed.
			httpclient.getConnectionManager().closeExpiredConnections();
			httpclient.getConnectionManager().shutdown();
		}
		return doc;
	}
	
	private Document parseResponse(String response) throws ResponseParseException, Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// Reject DOCTYPE declarations so external entities in the response are never resolved
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = null;

		// The string is encoded back to UTF-8 bytes, the same charset it was decoded from, so the
		// parser sees the original characters.
		InputStream bis = new ByteArrayInputStream(response.getBytes("UTF-8"));
		try {
			doc = dbf.newDocumentBuilder().parse(bis);
		} catch (Exception e) {
			throw new ResponseParseException("Sunucu beklenmeyen bir yanıt döndürdü", response);
		} finally {
			bis.close();
		}
		return doc;
	}
	
    private Exception getErrorFromDocument(Document doc) {
        NodeList nl = doc.getElementsByTagName("status");
        // Needs at least one status element; only the first is checked, and the comparison ignores
        // case, so "FAIL" also counts as failure while any other text means success. Without a
        // status element, item(0) is null and this line throws NullPointerException.
        boolean failed = nl.item(0).getTextContent().toLowerCase(Locale.ROOT).equals("fail");
        if (!failed) {
            return null;
        }
        // Missing fields fall back to code "0" and an empty title and description; for each field
        // only the first element with that name is used.
        String eCode = "0";
        String eTitle = "";
        String eDesc = "";
        
        NodeList nl1 = doc.getElementsByTagName("error_code");
        if (nl1.getLength() > 0) {
            eCode = nl1.item(0).getTextContent();
        }
        
        NodeList nl2 = doc.getElementsByTagName("error_title");
        if (nl2.getLength() > 0) {
            eTitle = nl2.item(0).getTextContent();
        }
        
        NodeList nl3 = doc.getElementsByTagName("error_description");
        if (nl3.getLength() > 0) {
            eDesc = nl3.item(0).getTextContent();
        }
        
        // Create and return exception
        StringBuilder errorText = new StringBuilder().append("HATA (").append(eCode).append("): ");
        // Example: code 12, no title and description "x" give "HATA (12): " followed by a newline
        // and "x".
        if (!"".equals(eTitle)) {
            errorText.append(eTitle);
        }
        if (!"".equals(eDesc)) {
            errorText.append('\n').append(eDesc);
        }
        return new Exception(errorText.toString());
    }
}
