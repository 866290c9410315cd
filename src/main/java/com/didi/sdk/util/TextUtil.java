package com.didi.sdk.util;

/**
 * String checks shared by the SDK screens.
 */
public class TextUtil {

    /**
     * True for null and for "". A string of spaces is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
