// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg): the request to send a message to a chat (scene 0) or the timeline (scene 1).
package com.tencent.mm.sdk.modelmsg;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static final class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
