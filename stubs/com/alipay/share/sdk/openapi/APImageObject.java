// Stand-in for the Alipay share SDK (not to be had): an image, by address, path or as bytes.
package com.alipay.share.sdk.openapi;

public class APImageObject implements APMediaMessage.IMediaObject {
    public String imageUrl;
    public String imagePath;
    public byte[] imageData;
}
