// Stand-in for the WeChat SDK (not served under this package): the WeChat app's answer (0 sent, -2 cancelled, any other code an error).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
