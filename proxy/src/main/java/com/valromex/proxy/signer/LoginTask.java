package com.valromex.proxy.signer;

import com.valromex.proxy.signer.bean.ApplicationBean;
import com.valromex.uylogin.Base64;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Logs in to the portal with a signed login and gives the session cookie it sets.
 */
public class LoginTask {

    private final byte[] signedLogin;
    private final ApplicationBean application;

    public LoginTask(byte[] signedLogin, ApplicationBean application) {
        this.signedLogin = signedLogin;
        this.application = application;
    }

    /**
     * Posts the signed login (base64, form field signedData) to the login endpoint; answers
     * "JSESSIONID=..." from the reply's Set-Cookie, and throws when the reply sets none.
     */
    public String doLogin() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(application.getLoginEndpoint()).openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "signedData=" + URLEncoder.encode(Base64.encode(signedLogin), "UTF-8");
        try (OutputStream os = conn.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        try {
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String cookie : header.getValue()) {
                        if (cookie.startsWith("JSESSIONID=")) {
                            return cookie.split(";")[0];
                        }
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
        throw new Exception("Giriş yapılamadı (" + status + ")");
    }
}
