/*
 * Static helpers that read and write the stored app version and the API environment mode, both
 * kept in the app-wide config obtained from SuperviseApp's context.
 */
package com.didichuxing.supervise.main;

import com.torlaren.config.ConfigHelper;

public class AppHelper {

    private static final String KEY_APP_VERSION = "key_app_version";
    private static final String KEY_APP_API_MODE = "key_app_api_mode";

    /**
     * Environment codes saved by setApiMode; getApiMode falls back to RELEASE_ENV when nothing is
     * stored, so isDebugEnv is false by default.
     */
    public static final int DEBUG_ENV = 1;
    public static final int RELEASE_ENV = 2;
    public static final int PRE_RELEASE_ENV = 3;

    private static AppHelper instance;

    public static int getAppVersion(){
        // Returns -1 when no version has been saved yet.
        return ConfigHelper.getAppConfig(SuperviseApp.appContext).getInt(KEY_APP_VERSION, -1);
    }

    public static void setAppVersion(int version) {
        ConfigHelper.getAppConfig(SuperviseApp.appContext).saveInt(KEY_APP_VERSION, version);
    }

    public static void setApiMode(int apiMode){
        ConfigHelper.getAppConfig(SuperviseApp.appContext).saveInt(KEY_APP_API_MODE, apiMode);
    }

    public static int getApiMode(){
        return ConfigHelper.getAppConfig(SuperviseApp.appContext).getInt(KEY_APP_API_MODE, RELEASE_ENV);
    }

    public static boolean isDebugEnv(){
        return getApiMode() == DEBUG_ENV;
    }
}
