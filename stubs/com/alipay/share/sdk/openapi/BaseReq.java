// Stand-in for the Alipay share SDK (not to be had): a request to the Alipay app.
package com.alipay.share.sdk.openapi;

public abstract class BaseReq {

    /** Identifies the request; the Alipay app's answer carries it back. */
    public String transaction;
}
