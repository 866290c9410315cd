package com.didi.one.login.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.torlaren.utils.DeviceUtil;

/**
 * Device identifiers of the login requests. init must run first (LoginFacade.init does it).
 */
public class SecurityUtil {

    private static Context sContext;
    private static String sUUID;

    /**
     * Loads the suuid: the app's per-install id, made on the first run of the install.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sUUID = DeviceUtil.getMyUUID(sContext);
    }

    /**
     * The per-install device id ("suuid"); null before init.
     */
    public static String getUUID() {
        return sUUID;
    }

    /**
     * Settings.Secure.ANDROID_ID, or "" before init or when the system has none.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        if (sContext == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
