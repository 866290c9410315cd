/*
 * Shared base for the Alipay friend and timeline platforms. share is only a precheck: it validates
 * the config, creates the static api client once, and reports an error plus a toast when Alipay is
 * not installed. Subclasses call super.share first, then build a request with getRequest and send
 * it through api. The static api is shared by both subclasses, and ShareEntryActivity copies it to
 * receive results.
 */
package com.garmetro.onesharesdk.plateforms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APTextObject;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.didi.sdk.util.ToastHelper;
import com.garmetro.onesharesdk.R;
import com.garmetro.onesharesdk.callback.ShareCallBack;
import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.module.OneKeyShareInfo;
import com.garmetro.onesharesdk.utils.WeChatUtil;

/**
 * if you want to support alipay to share,you should add this platform class
 */
public abstract class AlipayBase extends PlatForm implements IPateFormAppCheck {

    /**
     * Created on the first share with that platform's appKey. After that it is reused by both
     * Alipay platforms and read by ShareEntryActivity.
     */
    public static IAPApi api;

    private static final String TAG = "AlipayBase";

    @Override
    public boolean share(Activity activity, OneKeyShareInfo info, ShareCallBack callBack) {
        // checkConfig already sends its own error to callBack, so this only returns.
        if (!checkConfig(platFormConfig, callBack)){
            return false;
        }

        if (api == null) {
            // Creation must come before the install check, because isAppInstalled returns false
            // while api is null.
            api = APAPIFactory.createZFBApi(activity, platFormConfig.appKey, false);
        }
        if (!isAppInstalled()) {
            if (callBack != null) {
                callBack.onError(new ShareException(getName() + activity.getResources().getString(R.string.tip_alipay_not_install)));
            }
            ToastHelper.showShortInfo(activity, R.string.tip_alipay_not_install);
            return false;
        }
        return true;
    }

    /**
     * Picks exactly one media object in priority order: url gives a web page, any image source
     * gives an image, and content gives text. If all are empty, it reports an error and returns
     * null. For example, url "" with imageUrl "a.png" produces an image object.
     */
    protected SendMessageToZFB.Req getRequest(Context context, OneKeyShareInfo info, ShareCallBack callBack) {
        APMediaMessage mediaMessage = new APMediaMessage();
        if (!TextUtils.isEmpty(info.url)) {
            APWebPageObject webPage = new APWebPageObject();
            webPage.webpageUrl = info.url;
            mediaMessage.mediaObject = webPage;
        } else if (!TextUtils.isEmpty(info.imageUrl) || !TextUtils.isEmpty(info.imagePath) || info.drawableId != 0) {
            APImageObject imageObject = new APImageObject();
            // Every image source that is set is attached to the one image object, not just the
            // first found.
            if (!TextUtils.isEmpty(info.imageUrl)) {
                imageObject.imageUrl = info.imageUrl;
            }
            if (!TextUtils.isEmpty(info.imagePath)) {
                imageObject.imagePath = info.imagePath;
            }
            if (info.drawableId != 0) {
                // Decodes the drawable resource and stores it as byte data on the image object.
                Bitmap interBitmap = BitmapFactory.decodeResource(context.getResources(), info.drawableId);
                imageObject.imageData = WeChatUtil.bmpToByteArray(interBitmap, true);
            }
            mediaMessage.mediaObject = imageObject;
        } else if (!TextUtils.isEmpty(info.content)){
            APTextObject textObject = new APTextObject();
            textObject.text = info.content;
            mediaMessage.mediaObject = textObject;
        }else {
            if (callBack != null) {
                callBack.onError(new ShareException("无法匹配分享类型,请确定URL,content,imageURL,是否同时为空"));
            }
            return null;
        }

        // These header fields apply to whichever media object was chosen; thumbUrl may be null.
        mediaMessage.title = info.title;
        mediaMessage.description = info.content;
        mediaMessage.thumbUrl = info.imageUrl;
        mediaMessage.description = info.content;

        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.message = mediaMessage;
        // The prefix is "webpage" even for image or text shares, followed by the current
        // milliseconds.
        req.transaction = buildTransaction("webpage");
        // The scene (0 friends, 1 timeline) is set only when the installed Alipay version is below
        // 101.
        if(!isAlipayIgnoreChannel()){
            req.scene = getShareScene();
        }
        return req;
    }

    @Override
    public boolean isAppInstalled() {
        // Reports not installed while api has not been created yet.
        if (api != null) {
            return api.isZFBAppInstalled();
        }
        return false;
    }

    /**
     * 支付宝版本号不低于101时不设置分享场景
     */
    protected boolean isAlipayIgnoreChannel(){
        // Needs a non-null api. It is reached only from getRequest, after share has created the
        // client.
        return api.getZFBVersionCode()>=101;
    }


}
