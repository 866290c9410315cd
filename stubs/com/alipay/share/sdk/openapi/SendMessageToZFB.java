// Stand-in for the Alipay share SDK (not to be had): a message sent to an Alipay friend (scene 0) or the timeline (scene 1).
package com.alipay.share.sdk.openapi;

public class SendMessageToZFB {

    public static class Req extends BaseReq {
        public APMediaMessage message;
        public int scene;
    }
}
