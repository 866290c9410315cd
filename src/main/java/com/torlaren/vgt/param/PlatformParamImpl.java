/*
 * Gives the platform values for gateway requests, computed on each call. The ttid and app key are
 * fixed strings, OS type is always "android", OS version and model come from Build, and the app
 * version and hardware id are read through SuperviseApp's application context.
 */
package com.torlaren.vgt.param;

import android.os.Build;

import com.didichuxing.supervise.main.SuperviseApp;
import com.torlaren.utils.AppUtil;
import com.torlaren.utils.DeviceUtil;
import com.torlaren.vgt.BaseConfig;

public class PlatformParamImpl implements IPlatformParam {

    private static final String TTID = "supervise";
    private static final String APP_KEY = "supervise";

    public PlatformParamImpl(BaseConfig config) {
    }

    @Override
    public long getTimestamp() {
        // Milliseconds since the epoch, read anew on each call, so two calls can differ.
        return System.currentTimeMillis();
    }

    @Override
    public String getTtid() {
        return TTID;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getAppVersion() {
        return AppUtil.getVersionName(SuperviseApp.appContext);
    }

    @Override
    public String getOsType() {
        return "android";
    }

    @Override
    public String getHwId() {
        // The per-install UUID that DeviceUtil makes once and stores in the app config, not an
        // IMEI.
        return DeviceUtil.getMyUUID(SuperviseApp.appContext);
    }

    @Override
    public String getMobileType() {
        return Build.MODEL;
    }

    @Override
    public String getAppKey() {
        return APP_KEY;
    }
}
