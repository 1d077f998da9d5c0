// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api): a share made of text, image and web page parts.
package com.sina.weibo.sdk.api;

public final class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
