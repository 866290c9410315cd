/*
 * Static helpers that read device, SIM, network and app details for security data. Almost every
 * method catches its exceptions and returns a default: null, 0, false or, in one case, the string
 * "null". Callers must therefore treat those values as "unavailable" rather than expect an
 * exception. Methods that check the context return the same default when it is null.
 */
package com.didi.security.wireless;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONObject;

public class DAQUtils {
    /**
     * Returns a JSON object keyed by the first token of each matching line, colon included. For
     * example, "VmRSS:   12345 kB" becomes "VmRSS:" -> "12345". Any exception discards both files'
     * results and returns null.
     */
    static JSONObject getMeminfo() {
        try {
            JSONObject memop = new JSONObject();
            {
                FileInputStream fis = new FileInputStream(new File("/proc/self/status"));
                byte[] buffer = new byte[1024];

                // A single read of at most 1024 bytes, so only the start of the file is parsed,
                // and matching lines beyond it are missed.
                fis.read(buffer);
                String memString = new String(buffer);
                String[] meminfo = memString.split("\n");
                for (String mem : meminfo) {
                    if (mem.startsWith("VmSize") || mem.startsWith("VmRSS")) {
                        String[] split = mem.split("\\s+");
                        memop.put(split[0], split[1]);
                    }
                }
                fis.close();
            }
            {
                FileInputStream fis = new FileInputStream(new File("/proc/meminfo"));
                byte[] buffer = new byte[1024];
                fis.read(buffer);
                String memString = new String(buffer);
                String[] meminfo = memString.split("\n");
                for (String mem : meminfo) {
                    if (mem.startsWith("MemTotal") || mem.startsWith("MemFree")) {
                        String[] split = mem.split("\\s+");
                        memop.put(split[0], split[1]);
                    }
                }
                fis.close();
            }

            return memop;
        } catch (Exception ignore) {
            return null;
        }
    }

    static String getAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        String result = null;
        try {
            // Returns null instead of throwing when the resolver or lookup fails.
            result = Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    static String getIMEI(Context context) {
        if (context == null) {
            return null;
        }
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission this throws a SecurityException, which is caught,
            // and null is returned.
            result = tm.getDeviceId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    static String getIMSI(Context context) {
        if (context == null) {
            return null;
        }
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getSubscriberId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    static String getICCID(Context context) {
        if (context == null) {
            return null;
        }
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getSimSerialNumber();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    static String getMac(Context context) {
        if (context == null) {
            return null;
        }
        String result = null;
        try {
            result = ((WifiManager) context.getSystemService(
                    Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            if (result == null) {
                // A missing address becomes the literal string "null", while an exception leaves
                // the real null; callers can tell the two cases apart.
                result = "null";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Despite its name, this returns the BSSID of the connected access point, and only when Wi-Fi
     * is enabled. A null context throws inside the try, so null is returned.
     */
    static String getWifiMac(Context context) {
        String mac = null;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi.isWifiEnabled()) {
                WifiInfo info = wifi.getConnectionInfo();
                mac = info.getBSSID();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    static String getPackageName(Context context) {
        String result = null;
        try {
            result = context.getPackageName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only when the active network exists and is of Wi-Fi type.
     */
    static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivity;
        try {
            connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception ex) {
            ex.printStackTrace();
            connectivity = null;
        }
        if (connectivity != null) {
            try {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null
                        && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    static String getNetWorkType(Context context) {
        if (context == null) {
            return null;
        }
        String networkInfoStr = null;
        ConnectivityManager connectivity;
        try {
            connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception ex) {
            ex.printStackTrace();
            connectivity = null;
        }
        if (connectivity != null) {
            try {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    // Mobile networks give the subtype name, for example "LTE", and Wi-Fi gives
                    // "WIFI". Any other type, or no active network, leaves null.
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        networkInfoStr = info.getSubtypeName();
                    } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkInfoStr = "WIFI";
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return networkInfoStr;
    }

    static String getOperatorName(Context context) {
        if (context == null) {
            return null;
        }
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getSimOperatorName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    static String getWifiName(Context context) {
        if (context == null) {
            return null;
        }
        String result = null;
        try {
            WifiManager wm = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            result = wm.getConnectionInfo().getSSID();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    static int getWifiIp(Context context) {
        if (context == null) {
            return 0;
        }
        int ip = 0;
        WifiInfo wifi = null;
        try {
            WifiManager wm = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            wifi = wm.getConnectionInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (wifi != null) {
            try {
                ip = wifi.getIpAddress();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ip;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, which may belong
     * to any interface, not only the mobile one.
     */
    static String getMobileIp() {
        String ipv4;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ipv4 = inetAddress.getHostAddress().toString();
                        return ipv4;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    static long getInstallTime(Context context) {
        if (context == null) {
            return 0;
        }
        long result = 0;
        try {
            PackageManager pm = context.getPackageManager();
            // firstInstallTime exists only from API level 9, so older levels keep 0. The value is
            // in milliseconds since the epoch.
            if (Build.VERSION.SDK_INT > 8) {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                result = pi.firstInstallTime;
            }
        } catch (Exception ex) {
            return 0;
        }
        return result;
    }

    /**
     * Builds "operator:lac:cid", for example "46000:4120:12345". A cell location of neither GSM
     * nor CDMA type gives "46000:0:0". Null is returned when there is no network operator or no
     * cell location.
     */
    static String getCGI(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getNetworkOperator();
            if (TextUtils.isEmpty(operator)) {
                return null;
            }
            String result = operator;
            CellLocation location = null;
            try {
                // A failure here is swallowed so that it falls through to the null result, not to
                // the outer handler.
                location = telephonyManager.getCellLocation();
            } catch (Exception ignore) {
                // ignore
            }
            if (location != null) {
                int lac = 0, cid = 0;
                if (location instanceof GsmCellLocation) {
                    lac = ((GsmCellLocation) location).getLac();
                    cid = ((GsmCellLocation) location).getCid();

                } else if (location instanceof CdmaCellLocation) {
                    lac = ((CdmaCellLocation) location).getNetworkId();
                    cid = ((CdmaCellLocation) location).getBaseStationId();
                }
                result += ":" + lac + ":" + cid;
                return result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    static boolean isRooted() {
        // Returns true as soon as an "su" file exists in any of these directories.
        String[] paths = {"/sbin/", "/system/sbin/", "/system/bin/",
                "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
                "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/",
                "/vendor/bin/"};
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i] + "su");
            if (file != null && file.exists()) {
                return true;
            }
        }
        return false;

    }
}
