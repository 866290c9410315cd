/*
 * Shares a title, summary, target link and optional image to QQ through the Tencent SDK.
 * getDisplayInfo builds the label, product name and icon on first call and returns that cached
 * object afterwards. share first validates the platform config, then fills a Bundle from
 * OneKeyShareInfo and hands it to Tencent.shareToQQ. The final outcome reaches the caller's
 * ShareCallBack through QQBase.BaseUiListener.
 */
package com.garmetro.onesharesdk.plateforms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.Tencent;
import com.garmetro.onesharesdk.R;
import com.garmetro.onesharesdk.callback.ShareCallBack;
import com.garmetro.onesharesdk.module.OneKeyShareInfo;
import com.garmetro.onesharesdk.utils.Utils;

class QQ extends QQBase {


    @Override
    public String getName() {
        return QQ.class.getSimpleName();
    }


    @Override
    public PlatForm.PlatFormDisplayInfo getDisplayInfo(Context context) {

        // Built on the first call only, so the strings come from whichever Context was passed that
        // first time.
        if (null == displayInfo) {
            displayInfo = new PlatFormDisplayInfo();
            displayInfo.alias = context.getString(R.string.display_info_qq_alias);
            displayInfo.productName = context.getString(R.string.display_info_qq_productname);
            displayInfo.resourceId = R.drawable.tone_share_btn_qq_selector;
        }
        return displayInfo;
    }


    @Override
    public boolean share(Activity activity, OneKeyShareInfo info, ShareCallBack listener) {

        if (!checkConfig(platFormConfig, listener)) {
            return false;
        }

        final Bundle bundle = new Bundle();

        // The Tencent instance is keyed by the appKey of the config that ShareFacade attached to
        // this platform when reading platform.json.
        Tencent tencent = Tencent.createInstance(platFormConfig.appKey, activity);

        // A remote imageUrl takes precedence over a local imagePath; with neither set, no req_type
        // and no image key go into the bundle.
        if (!TextUtils.isEmpty(info.imageUrl)) {
            bundle.putInt("req_type", 1);
            bundle.putString("imageUrl", info.imageUrl);
        } else if (!TextUtils.isEmpty(info.imagePath)) {
            bundle.putInt("req_type", 5);
            bundle.putString("imageLocalUrl", info.imagePath);
        }

        // 标题
        bundle.putString("title", info.title);
        // 摘要
        bundle.putString("summary", info.content);
        // 内容地址
        bundle.putString("targetUrl", info.url);

        // appName is added only when the application name resolves to non-empty text.
        if (!TextUtils.isEmpty(Utils.getApplicationName(activity))) {
            bundle.putString("appName", Utils.getApplicationName(activity));
        }

        tencent.shareToQQ(activity, bundle, new BaseUiListener(listener));
        // true only means the request was handed to Tencent; success, error or cancel arrive later
        // through the listener.
        return true;
    }
}
