package com.didi.one.login.util;

import android.content.Context;
import android.text.TextUtils;

import com.didi.unifylogin.base.utils.LoginDeviceUtil;

/**
 * The device id of the login requests ("imei").
 */
public class DeviceUtils {

    private static String sDeviceId;

    /**
     * The IMEI followed by the MD5 of the build.prop time, as the passport expects it. Where the
     * system gives no IMEI (no permission, or newer systems) the ANDROID_ID is used instead. A
     * found id is kept for the process.
     */
    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(sDeviceId)) {
            LoginDeviceUtil.updateIMEI(context);
            sDeviceId = LoginDeviceUtil.getIMEI();
            if (TextUtils.isEmpty(sDeviceId)) {
                sDeviceId = SecurityUtil.getAndroidID();
            }
        }
        return sDeviceId;
    }
}
