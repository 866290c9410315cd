// Stand-in for the WeChat SDK (not served under this package): a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Identifies the request; the WeChat app's answer carries it back. */
    public String transaction;
}
