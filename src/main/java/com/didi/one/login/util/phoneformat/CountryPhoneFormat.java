/*
 * Adapts PhoneUtils.toSpecialPhone to PhoneFormat, formatting with the pattern of the country
 * selected for the stored context.
 */
package com.didi.one.login.util.phoneformat;

import android.content.Context;

import com.didi.one.login.util.PhoneUtils;

public class CountryPhoneFormat implements PhoneFormat {

    Context mContext;

    public CountryPhoneFormat(Context context) {
        mContext = context;
    }

    @Override
    public String format(String phone) {
        return PhoneUtils.toSpecialPhone(phone, mContext);
    }
}
