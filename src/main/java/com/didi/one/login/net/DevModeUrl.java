/*
 * A static hook that forwards common-API URL lookups to a registered listener.
 */
package com.didi.one.login.net;

import android.content.Context;

public class DevModeUrl {

    private static DevModeUrlListener devModeUrlListener = null;

    public static void setDevModeUrlListener(DevModeUrlListener listener) {
        devModeUrlListener = listener;
    }

    /**
     * Returns null until a non-null listener has been set.
     */
    public static String getCommonApiUrl(Context context) {
        if (null != devModeUrlListener) {
            return devModeUrlListener.getCommonApiUrl(context);
        }
        return null;
    }
}
