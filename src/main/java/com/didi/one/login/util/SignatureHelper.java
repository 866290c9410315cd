package com.didi.one.login.util;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * Request signing and field encoding of the passport calls.
 */
public class SignatureHelper {

    /**
     * The passport signing secret is not part of this code base; the placeholder that ParamMaker
     * also uses stands in for it.
     */
    private static final String SECRET = "SALT_PLACEHOLDER";

    /**
     * The "sig" field sent with a request whose "q" is the given JSON: lower-case MD5 of the JSON
     * followed by the secret, the same scheme ParamMaker uses for "cancel".
     */
    public static String getParamSig(String json) {
        return toMD5(json + SECRET).toLowerCase();
    }

    /**
     * Encodes a field value (the country code) as Base64 of its UTF-8 bytes, without line breaks.
     */
    public static String encode(String str) {
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the UTF-8 bytes as 32 upper-case hex characters.
     */
    public static String toMD5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always there on Android
            throw new IllegalStateException(e);
        }
    }
}
