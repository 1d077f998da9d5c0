// Stand-in for the QQ WPA support-chat SDK (com.tencent.wpa): opens the chat with a QQ number as a mqqwpa:// Intent for the QQ app.
package com.tencent.wpa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import standin.sdk.AppHandover;

public final class WPA {
    private final Context context;

    /** The second argument is the QQ login token, which callers leave null. */
    public WPA(Context context, Object token) {
        this.context = context;
    }

    /** Opens a chat with the given QQ number, with text prefilled; 0 when handed on, -1 when no app takes it. */
    public int startWPAConversation(String uin, String text) {
        Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + Uri.encode(uin) + "&version=1&src_type=web"
                + (text == null || text.isEmpty() ? "" : "&msg=" + Uri.encode(text)));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return AppHandover.start(context, intent) ? 0 : -1;
    }
}
