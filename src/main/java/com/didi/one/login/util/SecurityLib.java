/*
 * Loads the native "security" library when the class initialises, ignoring a link failure. It
 * exposes the IMEI, the current time as decimal milliseconds and a native device id; that native
 * call needs the library loaded.
 */
package com.didi.one.login.util;

import android.content.Context;
import android.support.annotation.Keep;

import com.didi.sdk.util.SystemUtil;

@Keep
public class SecurityLib {

    static {
        try {
            System.loadLibrary("security");
        } catch (UnsatisfiedLinkError e) {

        }
    }

    @Keep
    public static String getImei(Context context) {
        return SystemUtil.getIMEI();
    }

    @Keep
    public static String currentTime() {
        long time = System.currentTimeMillis();
        return time + "";
    }

    @Keep
    public static native String getDeviceId(Context context);
}
