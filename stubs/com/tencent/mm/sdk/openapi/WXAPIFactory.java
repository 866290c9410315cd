// Stand-in for the WeChat SDK (not served under this package). The WeChat app counts as installed
// when its package is (a run installs it in Robolectric's package manager). A message goes to that
// app as an intent; the app answers with a broadcast that carries the request's transaction, and
// the answer goes on to the share library's waiting callback.
package com.tencent.mm.sdk.openapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.utils.ActivityResultCallBackProxy;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** The WeChat app's answer: extras "transaction", "errCode" (0 sent, -2 cancelled) and "errStr". */
    public static final String ACTION_RESP = "com.tencent.mm.sdk.RESP";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static class WXApi implements IWXAPI {

        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
                return false;
            }
            WXMediaMessage message = ((SendMessageToWX.Req) req).message;
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("appId", appId)
                    .putExtra("transaction", req.transaction)
                    .putExtra("scene", ((SendMessageToWX.Req) req).scene)
                    .putExtra("title", message.title)
                    .putExtra("description", message.description)
                    .putExtra("thumbData", message.thumbData);
            if (message.mediaObject instanceof WXWebpageObject) {
                intent.putExtra("webpageUrl", ((WXWebpageObject) message.mediaObject).webpageUrl);
            } else if (message.mediaObject instanceof WXTextObject) {
                intent.putExtra("text", ((WXTextObject) message.mediaObject).text);
            } else if (message.mediaObject instanceof WXImageObject) {
                intent.putExtra("imagePath", ((WXImageObject) message.mediaObject).imagePath)
                        .putExtra("imageData", ((WXImageObject) message.mediaObject).imageData);
            }
            awaitAnswer(req.transaction);
            context.startActivity(intent);
            return true;
        }

        private void awaitAnswer(final String transaction) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent answer) {
                    if (!transaction.equals(answer.getStringExtra("transaction"))) {
                        return;
                    }
                    context.unregisterReceiver(this);
                    int errCode = answer.getIntExtra("errCode", -1);
                    String errStr = answer.getStringExtra("errStr");
                    ActivityResultCallBackProxy proxy = ActivityResultCallBackProxy.getInstance();
                    if (errCode == 0) {
                        proxy.onSuccess(errCode + " desc:" + errStr);
                    } else if (errCode == -2) {
                        proxy.onCancel();
                    } else {
                        proxy.onError(new ShareException(errCode, errStr));
                    }
                    proxy.onComplete(errCode + " desc:" + errStr);
                }
            }, new IntentFilter(ACTION_RESP));
        }
    }
}
