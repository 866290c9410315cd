package com.didi.one.login.util.phoneformat;

import android.content.Context;

public class PhoneFormatFactoty {
    public static PhoneFormat getPhoneFormat(Context ctx) {
        // Without a context no country can be looked up, so the fixed 3-4-4 grouping is used.
        if (ctx != null) {
            return new CountryPhoneFormat(ctx);
        } else {
            return new CHNPhoneFormat();
        }
    }
}
