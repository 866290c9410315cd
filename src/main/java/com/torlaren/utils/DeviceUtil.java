package com.torlaren.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torlaren.config.AbstractConfig;
import com.torlaren.config.ConfigHelper;

import java.util.UUID;

public class DeviceUtil {

    private static final String KEY_UUID = "key_device_uuid";

    /**
     * The installed WebView's version name, or "" when there is none.
     */
    public static String getWebViewVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An id made once per install and kept in the app's settings.
     */
    public static String getMyUUID(Context context) {
        AbstractConfig config = ConfigHelper.getAppConfig(context);
        String uuid = config.getString(KEY_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            config.saveString(KEY_UUID, uuid);
        }
        return uuid;
    }

    /**
     * The device id, or "" when the phone permission is missing.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            String imei = telephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The SIM's phone number, or "" when unknown.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        try {
            String number = telephony(context).getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
