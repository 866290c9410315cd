// Stand-in for the Alipay share SDK (not to be had): a web page link.
package com.alipay.share.sdk.openapi;

public class APWebPageObject implements APMediaMessage.IMediaObject {
    public String webpageUrl;
}
