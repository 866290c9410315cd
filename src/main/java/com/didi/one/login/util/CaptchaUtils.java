/*
 * Keeps one captcha string in a static field; each set replaces it, and get returns null before
 * any set.
 */
package com.didi.one.login.util;

/**
 * 保存captcha
 */
public class CaptchaUtils {

    private static String captcha;

    public static String getCaptcha() {
        return captcha;
    }

    public static void setCaptcha(String captcha) {
        CaptchaUtils.captcha = captcha;
    }
}
