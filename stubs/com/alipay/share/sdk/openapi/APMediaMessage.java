// Stand-in for the Alipay share SDK (not to be had): the shared content.
package com.alipay.share.sdk.openapi;

public class APMediaMessage {

    public String title;
    public String description;
    public String thumbUrl;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
