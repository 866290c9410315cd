/*
 * Shares links, plain text or images to WeChat for subclasses that choose the target scene through
 * getShareScene. share validates the config, sets up the single static IWXAPI and checks that
 * WeChat is installed and new enough. It then builds a WXMediaMessage whose media object depends
 * on which OneKeyShareInfo fields are set. Local images are attached and sent at once; a remote
 * imageUrl is downloaded by LoadTask on a background thread, and LoadHandler turns the bitmap into
 * a thumbnail or image bytes before sending. sendRequest submits every request and parks the
 * caller's callback in ActivityResultCallBackProxy.
 */
package com.garmetro.onesharesdk.plateforms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.didi.sdk.util.ToastHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garmetro.onesharesdk.R;
import com.garmetro.onesharesdk.callback.ShareCallBack;
import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.module.OneKeyShareInfo;
import com.garmetro.onesharesdk.utils.ActivityResultCallBackProxy;
import com.garmetro.onesharesdk.utils.Utils;
import com.garmetro.onesharesdk.utils.WeChatUtil;

import java.io.IOException;
import java.net.URL;

public abstract class WeChatBase extends PlatForm implements IPateFormAppCheck {

    /**
     * Static, so all WeChat platforms share one instance, created with the appKey of whichever
     * platform shares first.
     */
    public static IWXAPI api;
    // 0 成功 1 失败
    private static final int NET_IMAGE_LOAD_SUCCESS = 0;
    private static final int NET_IMAGE_LOAD_FAILED = 1;
    /**
     * Set by asynShare right before the download thread starts; LoadTask posts through whatever
     * handler this field holds when the download ends.
     */
    private LoadHandler handler;


    @Override
    public boolean share(Activity activity, OneKeyShareInfo info, ShareCallBack listener) {

        if (!checkConfig(platFormConfig, listener)) {
            return false;
        }

        // Created once, but registerApp runs on every share with this platform's own appKey.
        if (null == api) {
            api = WXAPIFactory.createWXAPI(activity, platFormConfig.appKey, false);
        }
        api.registerApp(platFormConfig.appKey);

        // A toast and an error callback happen only when a listener is given; the method returns
        // false either way.
        if (!isAppInstalled()) {
            if (null != listener) {
                listener.onError(new ShareException(getName() + activity.getResources().getString(R.string.tip_weixin_not_install)));
                ToastHelper.showShortInfo(activity, R.string.tip_weixin_not_install);
            }
            return false;
        }

        if (!isWXAppSupportAPI()) {
            if (null != listener) {
                listener.onError(new ShareException(getName() + activity.getResources().getString(R.string.tip_weixin_low_version)));
                ToastHelper.showShortInfo(activity, R.string.tip_weixin_low_version);
            }
            return false;
        }

        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        // A URL always means a webpage share; any image only becomes its thumbnail.
        if (!TextUtils.isEmpty(info.url)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = info.url;

            wxMediaMessage.title = info.title;
            wxMediaMessage.description = info.content;
            wxMediaMessage.mediaObject = webpage;
            //网络
            if (!TextUtils.isEmpty(info.imageUrl)) {
                // Returns before the image arrives; the request is sent later from LoadHandler.
                asynShare(wxMediaMessage, info.imageUrl, listener);
            }
            //本地
            else {
                // When both are set, imagePath wins over drawableId.
                if (!TextUtils.isEmpty(info.imagePath) || info.drawableId != 0x0) {
                    if (!TextUtils.isEmpty(info.imagePath)) {
                        final Bitmap bitmap = BitmapFactory.decodeFile(info.imagePath);
                        // A file image is scaled to 250x250 for the thumbnail, whereas a drawable
                        // resource is attached at its decoded size.
                        Bitmap thumbBitmap = Utils.scale(bitmap, 250, 250, ImageView.ScaleType.CENTER, true);
                        wxMediaMessage.setThumbImage(thumbBitmap);
                    } else if (info.drawableId != 0x0) {
                        final Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), info.drawableId);
                        wxMediaMessage.setThumbImage(bitmap);
                    }
                    wxMediaMessage.mediaObject = webpage;
                    // 这里仅仅用带缩略图的webPageObject
                    sendRequest(wxMediaMessage, listener);

                } else {
                    // No image at all: the webpage goes without a thumbnail.
                    sendRequest(wxMediaMessage, listener);
                }
            }

        } else if (TextUtils.isEmpty(info.imageUrl) && TextUtils.isEmpty(info.imagePath) && info.drawableId == 0x0) {
            // Reached only with no URL and no image at all: content alone becomes a text message,
            // and empty content ends with an error callback and false.
            if (TextUtils.isEmpty(info.content)) {
                if (null != listener) {
                    listener.onError(new ShareException("无法匹配分享类型,请确定URL,content,imageURL,是否同时为空"));
                }
                return false;
            }
            // 仅有文字的分享
            WXTextObject textObj = new WXTextObject();
            textObj.text = info.content;
            wxMediaMessage.description = info.content;
            wxMediaMessage.mediaObject = textObj;
            sendRequest(wxMediaMessage, listener);

        } else {
            // At least one image field is set here, so the image itself is the shared object
            // rather than a thumbnail.
            WXImageObject imageObj = new WXImageObject();
            wxMediaMessage.mediaObject = imageObj;

            if (!TextUtils.isEmpty(info.imageUrl)) {
                wxMediaMessage.title = info.title;
                wxMediaMessage.description = info.content;
                asynShare(wxMediaMessage, info.imageUrl, listener);
            } else if (!TextUtils.isEmpty(info.imagePath) || info.drawableId != 0x0) {
                if (!TextUtils.isEmpty(info.imagePath)) {
                    // A local file is passed by path, while a drawable is first converted to
                    // bytes.
                    imageObj.imagePath = info.imagePath;
                } else if (info.drawableId != 0x0) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), info.drawableId);
                    imageObj.imageData = WeChatUtil.bmpToByteArray(bitmap, true);
                }
                wxMediaMessage.title = info.title;
                wxMediaMessage.description = info.content;
                sendRequest(wxMediaMessage, listener);
            }
        }

        // true also covers the asynchronous case, where a failed download is reported later
        // through the callback.
        return true;
    }

    private void asynShare(WXMediaMessage wxMediaMessage,
                           String imageUrl, ShareCallBack listener) {
        handler = new LoadHandler(wxMediaMessage, listener);
        // Each remote image gets a new thread; its result comes back through the handler to the
        // thread that called share.
        new Thread(new LoadTask(imageUrl)).start();
    }

    private class LoadTask implements Runnable {

        private String imageUrl;

        public LoadTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void run() {
            // The Message is sent from finally, so the handler hears back after both a decoded
            // image and an IOException.
            Message msg = Message.obtain();
            try {
                URL url = new URL(imageUrl);
                msg.obj = BitmapFactory.decodeStream(url.openStream());
                // Content that does not decode as an image fails like a failed download.
                msg.what = msg.obj != null ? NET_IMAGE_LOAD_SUCCESS : NET_IMAGE_LOAD_FAILED;
            } catch (IOException e) {
                // A malformed URL lands here too, since MalformedURLException is an IOException.
                msg.what = NET_IMAGE_LOAD_FAILED;
            } finally {
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * Built with Handler's no-argument constructor, so it is bound to the Looper of the thread
     * that called share and handleMessage runs there.
     */
    private class LoadHandler extends Handler {

        private WXMediaMessage wxMediaMessage;
        private ShareCallBack callBack;

        private LoadHandler(WXMediaMessage wxMediaMessage, ShareCallBack callBack) {
            this.wxMediaMessage = wxMediaMessage;
            this.callBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {

            if (null == msg) {
                return;
            }

            if (msg.what == NET_IMAGE_LOAD_SUCCESS) {
                Bitmap bitmap = (Bitmap) msg.obj;
                WXMediaMessage.IMediaObject mediaObject = wxMediaMessage.mediaObject;
                // An image share gets the full downloaded bitmap as bytes, while a webpage share
                // gets only a 250x250 thumbnail of it.
                if (mediaObject instanceof WXImageObject) {
                    WXImageObject imageObject = (WXImageObject) mediaObject;
                    imageObject.imageData = WeChatUtil.bmpToByteArray(bitmap, false);

                } else if (mediaObject instanceof WXWebpageObject) {
                    Bitmap thumbBitmap = Utils.scale(bitmap, 250, 250, ImageView.ScaleType.CENTER, true);
                    wxMediaMessage.setThumbImage(thumbBitmap);
                }
                sendRequest(wxMediaMessage, callBack);
            } else if (msg.what == NET_IMAGE_LOAD_FAILED) {
                // A failed load with no callback is silent, and nothing is sent to WeChat.
                if (callBack == null) {
                    return;
                }
                callBack.onError(new ShareException("分享图片加载失败。"));
            }
        }
    }

    private void sendRequest(WXMediaMessage wxMediaMessage, ShareCallBack listener) {
        // 构造分享的请求
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction label is "webpage" for every kind of message, text and image included.
        req.transaction = buildTransaction("webpage");
        req.message = wxMediaMessage;
        // The subclass picks the scene, so session, timeline and favorite all send the same
        // message built here.
        req.scene = getShareScene();
        api.sendReq(req);
        // 通过ActivityResultCallBackProxy 保存 ShareCallBack
        ActivityResultCallBackProxy.getInstance().setCallBack(listener);
    }


    @Override
    public boolean isAppInstalled() {
        // Reads api, so it works only after share has created that instance.
        return api.isWXAppInstalled();
    }

    protected boolean isWXAppSupportAPI() {
        return api.isWXAppSupportAPI();
    }

}
