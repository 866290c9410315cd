/*
 * Helpers for process control and for reading package data: version name and code, a manifest
 * meta-data value, and the app label. The lookups return a fallback instead of throwing: "" or 0
 * for the version, null for the channel and "torlaren" for the name.
 */
package com.torlaren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    public void kill() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Starts the target activity and then kills the current process at once. This relies on the
     * start request having reached the system before the process ends.
     */
    public void restart(Context context, Class<? extends Activity> clazz){
        Intent i = new Intent(context, clazz);
        context.startActivity(i);
        kill();
    }

    /**
     * Returns "" if the package lookup throws.
     */
    public static final String getVersionName(Context context){
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Returns 0 if the package lookup throws.
     */
    public static final int getVersionCode(Context context){
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Reads one application meta-data entry by key and turns it into a string. Numeric values
     * become their decimal text, and an absent key gives the string "null" through concatenation.
     * It returns null only when the metadata bundle is missing or the lookup throws.
     */
    public static final String getChannel(Context context,String channelKey){
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData.get(channelKey) + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Falls back to "torlaren" when the lookup or the cast throws.
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return (String) pm.getApplicationLabel(info);
        } catch (Exception e) {
            e.printStackTrace();
            return "torlaren";
        }
    }
}
