/*
 * getNetWorkType checks, in order, for no connected network, wifi, extra info containing "wap" and
 * then the mobile subtype, returning the first NetworkState code that matches.
 */
package com.didichuxing.supervise.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The current network as a {@link NetworkState} code.
 */
public class NetworkUtil {

    public static int getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as invalid.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkState.NETWORK_TYPE_INVALID;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkState.NETWORK_TYPE_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkState.NETWORK_TYPE_MOBILE;
        }
        String extra = info.getExtraInfo();
        // Checked before the subtype, so a WAP connection reports WAP whatever its speed.
        if (extra != null && extra.toLowerCase().contains("wap")) {
            return NetworkState.NETWORK_TYPE_WAP;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkState.NETWORK_TYPE_2G;
            // Every subtype not listed above, newer ones included, reports 3G.
            default:
                return NetworkState.NETWORK_TYPE_3G;
        }
    }
}
