package com.didi.one.login.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identifiers of the login requests. init must run first (LoginFacade.init does it).
 */
public class SecurityUtil {

    private static final String SP_NAME = "one_login_security";
    private static final String KEY_SUUID = "suuid";

    private static Context sContext;
    private static String sUUID;

    /**
     * Loads the suuid, making and saving one on the first run of the install.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        SharedPreferences preferences = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sUUID = preferences.getString(KEY_SUUID, null);
        if (TextUtils.isEmpty(sUUID)) {
            sUUID = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_SUUID, sUUID).apply();
        }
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
