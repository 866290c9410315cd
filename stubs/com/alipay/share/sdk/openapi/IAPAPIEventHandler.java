// Stand-in for the Alipay share SDK (not to be had): receives what the Alipay app sends back.
package com.alipay.share.sdk.openapi;

public interface IAPAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
