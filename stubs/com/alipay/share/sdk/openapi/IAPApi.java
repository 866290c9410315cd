// Stand-in for the Alipay share SDK (not to be had): the client of the Alipay app.
package com.alipay.share.sdk.openapi;

import android.content.Intent;

public interface IAPApi {

    boolean isZFBAppInstalled();

    int getZFBVersionCode();

    boolean isZFBSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IAPAPIEventHandler handler);
}
