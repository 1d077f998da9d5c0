// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api): the text part of a share.
package com.sina.weibo.sdk.api;

public final class TextObject {
    public String text;
}
