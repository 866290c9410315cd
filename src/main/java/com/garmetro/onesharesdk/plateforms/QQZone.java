/*
 * Shares a title, summary, target link and image URL to QQ Zone through the Tencent SDK. As with
 * QQ, display info is built on the first getDisplayInfo call and cached. share checks the platform
 * config, builds a Bundle and passes it to Tencent.shareToQzone. A BaseUiListener forwards the
 * outcome to the caller's ShareCallBack.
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

import java.util.ArrayList;

class QQZone extends QQBase {

    @Override
    public String getName() {
        return QQZone.class.getSimpleName();
    }


    @Override
    public PlatForm.PlatFormDisplayInfo getDisplayInfo(Context context) {

        // Cached after the first call; Contexts passed later are not consulted.
        if (null == displayInfo) {
            displayInfo = new PlatFormDisplayInfo();
            displayInfo.alias = context.getString(R.string.display_info_qqzone_alias);
            displayInfo.productName = context.getString(R.string.display_info_qqzone_productname);
            displayInfo.resourceId = R.drawable.tone_share_btn_qzone_selector;
        }
        return displayInfo;
    }

    @Override
    public boolean share(Activity activity, OneKeyShareInfo info, ShareCallBack listener) {

        if (!checkConfig(platFormConfig, listener)) {
            return false;
        }

        final Bundle bundle = new Bundle();

        Tencent tencent =Tencent.createInstance(platFormConfig.appKey, activity);

        // Unlike QQ, req_type is fixed at 1 here and does not depend on which image fields are
        // set.
        bundle.putInt("req_type", 1);
        // 标题
        bundle.putString("title", info.title);
        // 摘要
        bundle.putString("summary", info.content);
        // 内容地址
        bundle.putString("targetUrl", info.url);
        // 完整的图片地址
        final ArrayList<String> list = new ArrayList<>();
        // The image URL is sent as a one-element list under "imageUrl"; imagePath and drawableId
        // are not read by this platform.
        list.add(info.imageUrl);
        bundle.putStringArrayList("imageUrl", list);

        if (!TextUtils.isEmpty(Utils.getApplicationName(activity))) {
            bundle.putString("appName", Utils.getApplicationName(activity));
        }

        tencent.shareToQzone(activity, bundle,  new BaseUiListener(listener));
        // true only means the request reached Tencent; the outcome comes later through the
        // listener.
        return true;

    }

    @Override
    protected int getShareScene() {
        return 0;
    }
}
