/*
 * Alipay timeline platform. share runs the AlipayBase prechecks, then requires isSupportCircle. It
 * builds a request, sends it, and registers callBack with ActivityResultCallBackProxy so that
 * ShareEntryActivity.onResp can deliver the result. Display info is built once from resources and
 * cached in the inherited field.
 */
package com.garmetro.onesharesdk.plateforms;

import android.app.Activity;
import android.content.Context;

import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.didi.sdk.util.ToastHelper;
import com.garmetro.onesharesdk.R;
import com.garmetro.onesharesdk.callback.ShareCallBack;
import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.module.OneKeyShareInfo;
import com.garmetro.onesharesdk.utils.ActivityResultCallBackProxy;

/**
 * support  alipay timeline
 */
class AlipayTimeLine extends AlipayBase {

    @Override
    public String getName() {
        // The simple class name, equal to PlatForm.PLATFORM_TYPE_ALIPAY_TIMELINE.
        return AlipayTimeLine.class.getSimpleName();
    }


    @Override
    public PlatFormDisplayInfo getDisplayInfo(Context context) {
        // Cached after the first call; later contexts are not used.
        if (displayInfo == null) {
            displayInfo = new PlatFormDisplayInfo();
            displayInfo.alias = context.getString(R.string.display_info_alipay_timeline_alias);
            displayInfo.productName = context.getString(R.string.display_info_alipay_timeline_productname);
            displayInfo.resourceId = R.drawable.tone_share_btn_alipay_timeline_selector;
        }
        return displayInfo;
    }

    @Override
    public boolean share(Activity activity, OneKeyShareInfo info, ShareCallBack callBack) {
        if (super.share(activity, info, callBack)) {
            // Fails with an error and a toast when Alipay is missing or its version code is below
            // 84.
            if (!isSupportCircle(api)) {
                if (callBack != null) {
                    callBack.onError(new ShareException(getName() + activity.getResources().getString(R.string.tip_alipay_low_version)));
                }
                ToastHelper.showShortInfo(activity, R.string.tip_alipay_low_version);
                return false;
            }

            // getRequest has already reported a share with nothing to send.
            SendMessageToZFB.Req request = getRequest(activity, info, callBack);
            if (request != null) {
                api.sendReq(request);
                // Registers callBack only after a request was actually sent, so an empty share
                // never replaces the proxy's callback.
                ActivityResultCallBackProxy.getInstance().setCallBack(callBack);
            }
        }
        return false;
    }

    public boolean isSupportCircle(IAPApi api) {
        // Version 83 gives false; version 84 or higher gives true, but only if the app is
        // installed.
        return api.isZFBAppInstalled() && api.getZFBVersionCode() >= 84;
    }

    @Override
    protected int getShareScene() {
        // Timeline scene value, applied only when the Alipay version is below 101.
        return 1;
    }
}
