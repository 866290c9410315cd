package com.didi.one.login.util;

/**
 * Process-wide holder of the ID card number last entered on the identity screen, like
 * CaptchaUtils and SmsCodeUtils; null until set.
 */
public class IDCard {

    private static String tmpIdCard;

    public static void setTmpIdCard(String idCard) {
        IDCard.tmpIdCard = idCard;
    }
}
