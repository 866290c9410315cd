// Stand-in for the analytics service's helpers (not to be had).
package com.didichuxing.omega.sdk.common.utils;

import android.os.Build;

public class CommonUtil {
    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }
}
