package com.torlaren.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneCallUtil {

    /**
     * Calls the number at once; needs the CALL_PHONE permission.
     */
    public static void jumpToCall(Context context, String phone) {
        start(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void jumpToDial(Context context, String phone) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
