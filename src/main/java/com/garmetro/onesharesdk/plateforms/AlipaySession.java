/*
 * Alipay friend-chat platform. share runs the AlipayBase prechecks, then requires isZFBSupportAPI,
 * showing an error and a toast otherwise. It then builds a request with getRequest and sends it
 * only when one was produced. Display info is built once from string and drawable resources and
 * cached in the inherited field.
 */
package com.garmetro.onesharesdk.plateforms;

import android.app.Activity;
import android.content.Context;

import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.didi.sdk.util.ToastHelper;
import com.garmetro.onesharesdk.R;
import com.garmetro.onesharesdk.callback.ShareCallBack;
import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.module.OneKeyShareInfo;

/**
 * support  alipay sesseion
 */
class AlipaySession extends AlipayBase {

    @Override
    public String getName() {
        // The simple class name, equal to PlatForm.PLATFORM_TYPE_ALIPAY_SESSION.
        return AlipaySession.class.getSimpleName();
    }

    @Override
    public PlatFormDisplayInfo getDisplayInfo(Context context) {
        // Cached after the first call, so later calls ignore their context argument.
        if (displayInfo == null) {
            displayInfo = new PlatFormDisplayInfo();
            displayInfo.alias = context.getString(R.string.display_info_alipay_session_alias);
            displayInfo.productName = context.getString(R.string.display_info_alipay_session_productname);
            displayInfo.resourceId = R.drawable.tone_share_btn_alipay_friends_selector;
        }
        return displayInfo;
    }

    @Override
    public boolean share(Activity activity, OneKeyShareInfo info, ShareCallBack callBack) {
        if (super.share(activity, info, callBack)) {
            // api is non-null here because super.share created it before returning true.
            if (!api.isZFBSupportAPI()) {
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
            }
        }
        return false;
    }

    @Override
    protected int getShareScene() {
        // Friend scene value, applied only when the Alipay version is below 101.
        return 0;
    }
}
