/*
 * Wraps an Android WifiManager and a Context so callers can read scan results, connection info and
 * Wi‑Fi state, and start scans. The getters, startScan, wifiAccess and wifiEnabled return null,
 * false or WIFI_STATE_UNKNOWN when the manager is null. Reflection reaches startScanActive,
 * isScanAlwaysAvailable and the global scan-always setting; reflective failures yield false or are
 * logged. wifiAccess builds on wifiEnabled and wifiUseful: Wi‑Fi counts as reachable only when it
 * is enabled or scan-always is available, the active network type is 1, and the connection has a
 * usable BSSID and SSID.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * WIFI访问封装类
 */
public class WifiManagerWrapper {
    private WifiManager mWifiManager;
    private Context mContext;
    private WifiInfo wiAccess = null;
    private List<ScanResult> lstSr = new ArrayList<>();

    /**
     * Either argument may be null; the methods below check for that instead of failing here.
     */
    public WifiManagerWrapper(Context context, WifiManager wifiManager) {
        mWifiManager = wifiManager;
        mContext = context;
    }

    public List<ScanResult> getScanResults() {
        if (mWifiManager != null) {
            return mWifiManager.getScanResults();
        } else {
            return null;
        }
    }

    public WifiInfo getConnectionInfo() {
        if (mWifiManager != null) {
            return mWifiManager.getConnectionInfo();
        } else {
            return null;
        }
    }

    public int getWifiState() {
        if (mWifiManager != null) {
            return mWifiManager.getWifiState();
        } else {
            return WifiManager.WIFI_STATE_UNKNOWN;
        }
    }

    public boolean startScan() {
        if (mWifiManager != null) {
            return mWifiManager.startScan();
        }
        return false;
    }

    /**
     * The reflective result is compared as text, so only a result whose string form is "true"
     * counts; null, any other value or any exception gives false.
     */
    public boolean startScanActive() {
        try {
            Object result = Reflect.invokeMethod(mWifiManager, "startScanActive");
            if (String.valueOf(result).equals("true")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }


    public boolean wifiAccess(ConnectivityManager cm) {

        if (mWifiManager == null) {
            return false;
        }

        if (wifiEnabled()) {
            try {
                NetworkInfo info = cm.getActiveNetworkInfo();
                // Only type 1 from Utils.getNetT, together with usable connection info, counts.
                // Any exception in the lookup, including a null cm, gives false.
                int currentNetType = Utils.getNetT(info);
                if (currentNetType == 1 && wifiUseful(mWifiManager.getConnectionInfo())) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true when the radio is enabled. On SDK above 17 it also returns true when
     * isScanAlwaysAvailable reads "true", so scanning may be reported possible while Wi‑Fi itself
     * is off.
     */
    public boolean wifiEnabled() {
        if (mWifiManager == null) {
            return false;
        }

        boolean isWifiE = false;
        try {
            // A failure here is treated as disabled, so the scan-always check below still runs.
            isWifiE = mWifiManager.isWifiEnabled();
        } catch (Exception e) {
            // ignore
        }
        if (!isWifiE && Utils.getSdk() > 17) {
            try {
                Object result = Reflect.invokeMethod(mWifiManager
                        , "isScanAlwaysAvailable");
                if (String.valueOf(result).equals("true")) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                LogHelper.logBamai(e.toString());
                return false;
            }
        }
        return isWifiE;
    }

    public void enableWifiAlwaysScan(boolean start) {

        if (mWifiManager == null || mContext == null) {
            return;
        }

        // Only turning the setting on is handled; false, or SDK 17 and below, leaves it untouched.
        if (!start || Utils.getSdk() <= 17) {
            return;
        }

        ContentResolver resolver = mContext.getContentResolver();
        try {
            Object[] params = new Object[2];
            params[0] = resolver;
            params[1] = "wifi_scan_always_enabled";
            Class[] classes = new Class[2];
            classes[0] = ContentResolver.class;
            classes[1] = String.class;

            // A null result would fail the Integer unboxing and fall into the catch below.
            int value = (Integer) Reflect.invokeStaticMethod("android.provider.Settings$Global", "getInt", params, classes);
            // Example: a read value of 0 writes 1, while 1 is left alone; the log shows the value
            // read before any write.
            if (value == 0) {
                // 未开启时，打开"WLAN 随时扫描"设置
                params = new Object[3];
                params[0] = resolver;
                params[1] = "wifi_scan_always_enabled";
                params[2] = 1;
                classes = new Class[3];
                classes[0] = ContentResolver.class;
                classes[1] = String.class;
                classes[2] = int.class;
                Reflect.invokeStaticMethod("android.provider.Settings$Global", "putInt", params, classes);

            }
            LogHelper.logBamai("wifi| always scan :" + value);
        } catch (Exception e) {
            LogHelper.logBamai("wifi| always scan Exception :" + e.toString());
        }
    }

    /**
     * Rejects a null info, a null or empty SSID, an empty BSSID, the all-zero BSSID, or a BSSID
     * containing a space before a colon.
     */
    private boolean wifiUseful(WifiInfo info) {
        if (info != null && !TextUtils.isEmpty(info.getBSSID())
                && info.getSSID() != null
                && !info.getBSSID().equals("00:00:00:00:00:00")
                && !info.getBSSID().contains(" :") && !TextUtils.isEmpty(info.getSSID())) {
            return true;
        } else {
            return false;
        }
    }

}
