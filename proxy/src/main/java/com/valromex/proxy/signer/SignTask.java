/*
 * Carries everything one signing needs — the text or the file, the certificate and the PIN — and
 * passes it to the SmartCardManager singleton. doSign, doSignWithToken and doSignWithAttrs read
 * content, so they need a task built from a string. doSignFile reads file, so it needs the File
 * constructor. Each constructor leaves the other source null.
 */
package com.valromex.proxy.signer;

import com.valromex.proxy.signer.bean.CertificateWrapper;
import com.valromex.proxy.signer.bean.SmartCardManager;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;

/**
 * One signing with the smart card: a text (login or message) or a file.
 */
public class SignTask {

    private String content;
    private String endPoint;
    private File file;
    private final CertificateWrapper certificate;
    private final String pin;

    public SignTask(String content, String endPoint, CertificateWrapper certificate, String pin) {
        // This chains to the three-argument constructor and then adds the endpoint; without an
        // endpoint, doSign passes a null token.
        this(content, certificate, pin);
        this.endPoint = endPoint;
    }

    public SignTask(String content, CertificateWrapper certificate, String pin) {
        this.content = content;
        this.certificate = certificate;
        this.pin = pin;
    }

    public SignTask(File file, CertificateWrapper certificate, String pin) {
        this.file = file;
        this.certificate = certificate;
        this.pin = pin;
    }

    /**
     * Signs the content with a security token read from the endpoint; without an endpoint, with none.
     */
    public byte[] doSign() throws Exception {
        // The endpoint body is trimmed, so "abc\n" is used as "abc". The content is signed as its
        // UTF-8 bytes.
        String token = endPoint == null ? null : IOUtils.toString(new URL(endPoint), StandardCharsets.UTF_8).trim();
        return doSignWithToken(token);
    }

    public byte[] doSignWithToken(String token) throws Exception {
        return SmartCardManager.INSTANCE.sign(content.getBytes(StandardCharsets.UTF_8), token, certificate.getCertificate(), pin);
    }

    public byte[] doSignWithAttrs() throws Exception {
        return SmartCardManager.INSTANCE.signBES(content.getBytes(StandardCharsets.UTF_8), certificate.getCertificate(), pin);
    }

    public byte[] doSignFile() throws Exception {
        return SmartCardManager.INSTANCE.signFile(Files.readAllBytes(file.toPath()), certificate.getCertificate(), pin);
    }
}
