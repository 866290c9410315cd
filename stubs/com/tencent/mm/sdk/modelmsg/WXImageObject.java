// Stand-in for the WeChat SDK (not served under this package): an image, by path or as bytes.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
    public byte[] imageData;
}
