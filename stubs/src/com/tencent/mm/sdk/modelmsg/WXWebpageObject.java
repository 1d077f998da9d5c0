// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg): a web page link to share.
package com.tencent.mm.sdk.modelmsg;

public final class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
