// Stand-in for the analytics service's logger (not to be had): writes to the Android log.
package com.didichuxing.omega.sdk.common.utils;

import android.util.Log;

public class OLog {
    public static void e(String msg) {
        Log.e("omega", String.valueOf(msg));
    }
}
