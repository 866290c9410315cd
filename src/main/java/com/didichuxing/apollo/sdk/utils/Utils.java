/*
 * Static helpers that gather device and app details for the SDK: OS type and release, IMEI, app
 * version name and code, and a device key made by hashing the IMEI plus several Build fields
 * through md5. Each lookup returns a default (empty string, "unknown" or 1) instead of throwing
 * when the context is null or the lookup fails.
 */
package com.didichuxing.apollo.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.didichuxing.apollo.sdk.log.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    public static String getOsType() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "unknown" : Build.VERSION.RELEASE;
    }

    public static String getIMEI(Context context) {
        if (context == null) {
            return "";
        }
        String ret = "";
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyMgr != null) {
            // Catching Throwable covers a SecurityException when the phone-state permission is
            // missing, so ret stays empty.
            try {
                ret = telephonyMgr.getDeviceId();
            } catch (Throwable e) {
                LogUtils.e("getIMEI: " + (e == null ? "" : e.getMessage()));
            }
        }
        return ret;
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        String packageName = context.getPackageName();
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            versionName = pi.versionName;
        } catch (Exception e) {
            versionName = "";
        }
        return versionName;
    }

    public static String generateKey(Context context) {
        String finger = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY;
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
        String board = Build.BOARD == null ? "" : Build.BOARD;
        // Null Build fields were turned into empty strings above, so the concatenation never picks
        // up the text "null" from them.
        String tmpKey = Utils.getIMEI(context) + finger + display + hardware + board;
        String uKey = Utils.md5(tmpKey);
        LogUtils.d("uKey: " + uKey);
        return uKey;
    }

    public static int getVersionCode(Context context) {
        if (context == null) {
            return 1;
        }
        String packageName = context.getPackageName();
        // 1 is also returned when the package lookup throws, as for a package name that cannot be
        // found.
        int versionCode = 1;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            versionCode = 1;
        }
        return versionCode;
    }

    public static String md5(String str) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, and a null str throws
            // NullPointerException here.
            md5.update(str.getBytes());
            byte[] bs = md5.digest();
            StringBuffer sb = new StringBuffer();
            int i;
            // bytes are appended as hex without zero padding
            for (int offset = 0; offset < bs.length; offset++) {
                i = bs[offset];
                // Java bytes are signed, so adding 256 maps -1 to 255, printed "ff", while byte 5
                // stays "5".
                if (i < 0)
                    i += 256;
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so generateKey then returns an empty key.
        return "";

    }
}
