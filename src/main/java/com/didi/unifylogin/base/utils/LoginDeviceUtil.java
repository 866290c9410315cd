/*
 * Caches a device id in one shared volatile field. updateIMEI fills it from TelephonyManager when
 * the phone-state permission is granted, appending an MD5 hex of the modification time of
 * /system/build.prop. getIMEI returns the cache and falls back to SystemUtil.getIMEI while the
 * cache is empty.
 */
package com.didi.unifylogin.base.utils;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.didi.sdk.util.SystemUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoginDeviceUtil {

    private static volatile String sImei;

    public static String getIMEI() {
        // Only a null or empty cache triggers the fallback, so a value stored by updateIMEI is
        // kept on later calls.
        if (TextUtils.isEmpty(sImei)) {
            sImei = SystemUtil.getIMEI();
        }
        return sImei;
    }

    public static void updateIMEI(Context context) {
        // Without the permission the cache is left as it was.
        if (!SystemUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return;
        }

        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (tm != null) {
            try {
                String imei = tm.getDeviceId();
                // An empty id, the literal text "null", or an id rejected by SystemUtil.isSameChar
                // leaves the cache unchanged.
                if (imei != null && imei.length() > 0 && !imei.equals("null")
                        && !SystemUtil.isSameChar(imei)) {
                    imei += getLastModifiedMD5Str();
                    sImei = imei;
                }
            } catch (Throwable e) {
                Log.e("SystemUtil", "", e);
            }
        }
    }

    private static final String getLastModifiedMD5Str() {
        File f = new File("/system/build.prop");
        long t = f.lastModified();
        char[] ch = md5(Long.valueOf(t).toString());
        if (ch == null) {
            return null;
        } else {
            return new String(ch);
        }
    }

    private static final char[] md5(String content) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(content.getBytes());
            byte[] bs = md5.digest();
            // Each digest byte becomes two hex chars, so the 16-byte MD5 gives 32 chars.
            char str[] = new char[bs.length << 1];
            for (int i = 0, index = 0; i < str.length; index++) {
                int b = bs[index];
                // The masks drop the byte's sign extension. Byte -1 becomes int 0xFFFFFFFF, and
                // (0xFFFFFFFF & 0xf0) >>> 4 is 15, which gives 'F'.
                char high = getHexchar((b & 0xf0) >>> 4);
                char low = getHexchar((b & 0x0f));
                str[i++] = high;
                str[i++] = low;
            }
            return str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final char getHexchar(int b) {
        // Maps 0 to 9 to digits and 10 to 15 to uppercase letters; for example, 11 gives 'A' + 1 =
        // 'B'.
        if (b < 10) {
            return (char) ('0' + b);
        }
        return (char) ('A' + b - 10);
    }
}
