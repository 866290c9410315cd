/*
 * Encodes bytes as one unwrapped Base64 line through Android's Base64, and returns an empty string
 * for null, empty or failing input.
 */
package com.torlaren.picture.util;

import android.util.Base64;

public class Base64Utils {

    public static String encode(byte[] bytes) {
        String base = "";
        if (bytes != null && bytes.length > 0) {
            try {
                base = Base64.encodeToString(bytes, Base64.NO_WRAP);
            } catch (Exception e) {
            }
        }
        return base;
    }
}
