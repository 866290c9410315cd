package com.didi.one.login.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.didi.sdk.util.SystemUtil;

import java.io.File;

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
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(sDeviceId)) {
            String imei = SystemUtil.getIMEI();
            if (!TextUtils.isEmpty(imei)) {
                long buildTime = new File("/system/build.prop").lastModified();
                sDeviceId = imei + SignatureHelper.toMD5(String.valueOf(buildTime));
            } else {
                sDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return sDeviceId == null ? "" : sDeviceId;
    }
}
