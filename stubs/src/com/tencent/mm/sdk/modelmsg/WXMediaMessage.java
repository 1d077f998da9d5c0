// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg): the message a share carries.
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {

    /** The content part of a message: a web page or an image. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
