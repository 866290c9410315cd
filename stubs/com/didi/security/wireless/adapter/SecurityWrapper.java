// Stand-in for the native request-signing library (not to be had): the signature is the SHA-256
// (hex) of the URL's bytes followed by the body's.
package com.didi.security.wireless.adapter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityWrapper {

    public static byte[] prepareSign(String url, byte[] body) {
        byte[] urlBytes = url == null ? new byte[0] : url.getBytes(StandardCharsets.UTF_8);
        byte[] bodyBytes = body == null ? new byte[0] : body;
        byte[] data = new byte[urlBytes.length + bodyBytes.length];
        System.arraycopy(urlBytes, 0, data, 0, urlBytes.length);
        System.arraycopy(bodyBytes, 0, data, urlBytes.length, bodyBytes.length);
        return data;
    }

    public static String doSign(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
