package com.didi.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torlaren.utils.AppUtil;
import com.torlaren.utils.ClosableUtil;
import com.torlaren.utils.DeviceUtil;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device and app facts for request parameters. init must run first; until then every getter
 * that needs a context gives its empty value.
 */
public class SystemUtil {

    private static Context sContext;
    private static String sImei;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The device id, or "" without READ_PHONE_STATE or a real id. A found id is kept for the
     * process; an empty result is asked again next time.
     */
    public static String getIMEI() {
        if (TextUtils.isEmpty(sImei) && sContext != null
                && checkPermission(sContext, Manifest.permission.READ_PHONE_STATE)) {
            String imei = DeviceUtil.getIMEI(sContext);
            // Emulators and some devices answer "null" or a run of one digit.
            if (!"null".equals(imei) && !isSameChar(imei)) {
                sImei = imei;
            }
        }
        return sImei == null ? "" : sImei;
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every character equals the first, e.g. "000000000000000". "" is not.
     */
    public static boolean isSameChar(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        char first = str.charAt(0);
        for (int i = 1; i < str.length(); i++) {
            if (str.charAt(i) != first) {
                return false;
            }
        }
        return true;
    }

    /**
     * The "Serial" line of /proc/cpuinfo, or "" when the kernel does not show one.
     */
    public static String getCPUSerialno() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Serial")) {
                    int colon = line.indexOf(':');
                    return colon < 0 ? "" : line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            // unreadable: no serial
        } finally {
            ClosableUtil.close(reader);
        }
        return "";
    }

    /**
     * The Wi-Fi interface's MAC address, or "" when it cannot be read.
     */
    public static String getMacSerialno() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        } finally {
            ClosableUtil.close(reader);
        }
    }

    /**
     * The "channel" meta-data of the application.
     */
    public static String getChannelId() {
        return AppUtil.getChannel(sContext, "channel");
    }

    /**
     * "WIFI", "2G", "3G" or "4G" for the active connection, "" when there is none.
     */
    public static String getNetworkType() {
        if (sContext == null) {
            return "";
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) sContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    return "3G";
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode() {
        return AppUtil.getVersionCode(sContext);
    }
}
