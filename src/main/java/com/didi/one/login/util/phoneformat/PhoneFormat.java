package com.didi.one.login.util.phoneformat;

/**
 * Turns plain digits into the grouped form shown in the phone field.
 */
public interface PhoneFormat {
    String format(String phone);
}
