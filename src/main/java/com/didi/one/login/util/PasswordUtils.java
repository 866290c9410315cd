/*
 * Checks password length and keeps the current plain password, RSA key and encrypted password in
 * static fields that any code in the process can read or replace.
 */
package com.didi.one.login.util;

import android.text.TextUtils;

/**
 * 工具类，暂存当前密码
 */
public class PasswordUtils {

    private static String password;
    private static String rsaKey;
    private static String encryptPassword;
    /**
     * Accepted lengths are 6 to 16 characters normally and 8 to 16 when setting a password, with
     * both bounds inclusive.
     */
    private final static int MIN_LENGTH = 6;
    private final static int MIN_SET_LENGTH = 8;
    private final static int MAX_LENGTH = 16;


    /**
     * 检查是否密码有效
     *
     * @param password 要检查的密码
     */
    public static boolean isValid(String password) {
        return isValid(password, false);
    }

    /**
     * 检查是否密码有效
     *
     * @param password 要检查的密码
     * @param isSetPwd 是否是设置密码
     */
    public static boolean isValid(String password, boolean isSetPwd) {
        // Null or empty input fails before any length check.
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        int minLength=MIN_LENGTH;
        if (isSetPwd){
            minLength=MIN_SET_LENGTH;
        }

        // Length counts UTF-16 chars, so a 7-character password passes a normal check but fails
        // when isSetPwd is true.
        if (password.length() < minLength || password.length() > MAX_LENGTH) {
            return false;
        } else {
            return true;
        }
    }

    public static void setTempPassword(String pwd) {
        password = pwd;
    }

    public static String getTempPassword() {
        return password;
    }

    public static String getRsaKey() {
        return rsaKey;
    }

    public static void setRsaKey(String rsaKey) {
        PasswordUtils.rsaKey = rsaKey;
    }

    public static String getEncryptPassword() {
        return encryptPassword;
    }

    public static void setEncryptPassword(String encryptPassword) {
        PasswordUtils.encryptPassword = encryptPassword;
    }
}
