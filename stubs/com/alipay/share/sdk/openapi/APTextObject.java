// Stand-in for the Alipay share SDK (not to be had): plain text.
package com.alipay.share.sdk.openapi;

public class APTextObject implements APMediaMessage.IMediaObject {
    public String text;
}
