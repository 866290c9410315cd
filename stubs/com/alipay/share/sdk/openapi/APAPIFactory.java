// Stand-in for the Alipay share SDK (not to be had). The Alipay app counts as installed when its
// package is (a run installs it in Robolectric's package manager), at that package's version code.
// A message goes to that app as an intent; the app answers by starting the caller's share entry
// activity with extras "transaction", "errCode" and "errStr", which handleIntent reads.
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class APAPIFactory {

    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static IAPApi createZFBApi(Context context, String appId, boolean checkSignature) {
        return new APApi(context.getApplicationContext(), appId);
    }

    private static class APApi implements IAPApi {

        private final Context context;
        private final String appId;

        APApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        private PackageInfo alipay() {
            try {
                return context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean isZFBAppInstalled() {
            return alipay() != null;
        }

        @Override
        public int getZFBVersionCode() {
            return isZFBAppInstalled() ? alipay().versionCode : 0;
        }

        @Override
        public boolean isZFBSupportAPI() {
            return isZFBAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isZFBAppInstalled() || !(req instanceof SendMessageToZFB.Req)) {
                return false;
            }
            APMediaMessage message = ((SendMessageToZFB.Req) req).message;
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(ALIPAY_PACKAGE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("appId", appId)
                    .putExtra("callerPackage", context.getPackageName())
                    .putExtra("transaction", req.transaction)
                    .putExtra("scene", ((SendMessageToZFB.Req) req).scene)
                    .putExtra("title", message.title)
                    .putExtra("description", message.description)
                    .putExtra("thumbUrl", message.thumbUrl);
            if (message.mediaObject instanceof APWebPageObject) {
                intent.putExtra("webpageUrl", ((APWebPageObject) message.mediaObject).webpageUrl);
            } else if (message.mediaObject instanceof APTextObject) {
                intent.putExtra("text", ((APTextObject) message.mediaObject).text);
            } else if (message.mediaObject instanceof APImageObject) {
                APImageObject image = (APImageObject) message.mediaObject;
                intent.putExtra("imageUrl", image.imageUrl).putExtra("imagePath", image.imagePath)
                        .putExtra("imageData", image.imageData);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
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
