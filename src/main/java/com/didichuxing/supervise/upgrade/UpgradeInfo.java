/*
 * Persists the last upgrade response and its downloaded APK path as one JSON string in AppConfig,
 * and checks whether that download can be reused.
 */
package com.didichuxing.supervise.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.torlaren.config.AppConfig;
import com.torlaren.config.ConfigHelper;
import com.torlaren.utils.JsonUtil;

import java.io.File;

public class UpgradeInfo {
    private static final String TAG = "tag_UpgradeInfo";

    public UpgradeResp resp;
    public String fileName;


    /**
     * Returns null when nothing has been saved; otherwise it parses the stored JSON back.
     */
    public static UpgradeInfo get(Context context) {
        AppConfig appConfig = ConfigHelper.getAppConfig(context);
        String json = appConfig.getString(TAG, "");
        if (!TextUtils.isEmpty(json)) {
            return JsonUtil.objectFromJson(json, UpgradeInfo.class);
        }

        return null;
    }

    public static void save(Context context, UpgradeInfo upgradeInfo) {
        AppConfig appConfig = ConfigHelper.getAppConfig(context);
        appConfig.saveString(TAG, JsonUtil.jsonFromObject(upgradeInfo));
    }


    /**
     * True only when the saved response names the given version code and its file exists. For
     * example, saved 12 with the file present gives true for 12 and false for 13.
     */
    public static boolean existDownloaded(UpgradeInfo upgradeInfo, int versionCode) {
        if (upgradeInfo != null && upgradeInfo.resp != null &&
                upgradeInfo.resp.versionCode == versionCode && !TextUtils.isEmpty(upgradeInfo.fileName)) {
            File file = new File(upgradeInfo.fileName);
            return file.exists();
        }
        return false;
    }
}
