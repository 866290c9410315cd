// Stand-in for the Alipay share SDK (not to be had): the Alipay app's answer (0 sent, -2 cancelled, any other code an error).
package com.alipay.share.sdk.openapi;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
