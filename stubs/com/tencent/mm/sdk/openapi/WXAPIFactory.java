// Stand-in for the WeChat SDK (not served under this package). The WeChat app counts as installed
// when its package is (a run installs it in Robolectric's package manager). A message goes to that
// app as an intent; the app answers by starting the caller's <package>.wxapi.WXEntryActivity with
// extras "transaction", "errCode" and "errStr", which handleIntent reads.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * checkSignature is ignored here, while the WeChat SDK, when it is true, checks the WeChat
     * app's signing certificate before talking to it.
     */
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

        /**
         * Only installation is checked here; the WeChat SDK also checks that the installed WeChat
         * version supports the API.
         */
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
            context.startActivity(intent);
            return true;
        }

        /**
         * Only answers are read here and onReq is never called; the WeChat SDK also passes
         * requests coming from WeChat to onReq.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra("errCode")) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra("errCode", -1);
            resp.errStr = intent.getStringExtra("errStr");
            resp.transaction = intent.getStringExtra("transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
