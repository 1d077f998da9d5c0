// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg): an image to share, as encoded bytes.
package com.tencent.mm.sdk.modelmsg;

public final class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
}
