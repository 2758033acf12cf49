package com.valromex.uylogin;

import java.nio.charset.StandardCharsets;

/**
 * Base64 with the standard alphabet.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Line breaks and other characters outside the alphabet are skipped.
     */
    public static byte[] decode(String b64) {
        return java.util.Base64.getMimeDecoder().decode(b64);
    }
}
