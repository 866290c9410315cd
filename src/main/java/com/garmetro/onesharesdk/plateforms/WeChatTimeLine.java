/*
 * Sends WeChat shares to the timeline scene. It reuses WeChatBase's whole share flow and adds only
 * its name, display info cached after the first call, and the timeline scene constant.
 */
package com.garmetro.onesharesdk.plateforms;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.garmetro.onesharesdk.R;
import com.garmetro.onesharesdk.callback.ShareCallBack;
import com.garmetro.onesharesdk.module.OneKeyShareInfo;

class WeChatTimeLine extends WeChatBase {


    @Override
    public String getName() {
        // The simple class name is what platform.json channels and setPlatForms names are matched
        // against, ignoring case.
        return WeChatTimeLine.class.getSimpleName();
    }


    @Override
    public PlatForm.PlatFormDisplayInfo getDisplayInfo(Context context) {

        if (null == displayInfo) {
            displayInfo = new PlatForm.PlatFormDisplayInfo();
            displayInfo.alias = context.getString(R.string.display_info_wechat_timeline_alias);
            displayInfo.productName = context.getString(R.string.display_info_wechat_timeline_productname);
            // The only WeChat platform here with the moments icon selector; the others use the
            // friends selector.
            displayInfo.resourceId = R.drawable.tone_share_btn_weixin_moments_selector;
        }
        return displayInfo;
    }

    @Override
    public boolean share(Activity activity, OneKeyShareInfo info, ShareCallBack listener) {
        return super.share(activity, info, listener);
    }

    @Override
    protected int getShareScene() {
        // This constant is what routes WeChatBase's request to the timeline instead of a chat or
        // favorites.
        return SendMessageToWX.Req.WXSceneTimeline;
    }
}
