/*
 * Groups a digit string 3-4-4 by inserting a space before the characters at positions 3 and 7, so
 * "13812345678" becomes "138 1234 5678". Input must be unspaced, and empty input gives "".
 */
package com.didi.one.login.util.phoneformat;

import android.text.TextUtils;

public class CHNPhoneFormat implements PhoneFormat {

    @Override
    public String format(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        StringBuffer sbPhone = new StringBuffer();
        char[] arr = phone.toCharArray();
        int index = 0;
        for (char c : arr) {
            if (index == 3 || index == 7) {
                sbPhone.append(' ');
                sbPhone.append(c);
            } else {
                sbPhone.append(c);
            }
            index++;
        }
        return sbPhone.toString();
    }
}
