/*
 * Holds one SMS code in a static field shared across the process; getCode returns null until it is
 * set.
 */
package com.didi.one.login.util;

public class SmsCodeUtils {

    private static String code;

    public static String getCode() {
        return code;
    }

    public static void setCode(String code) {
        SmsCodeUtils.code = code;
    }

}
