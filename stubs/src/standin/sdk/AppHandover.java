// Shared part of the share/chat SDK stand-ins (Weibo, WeChat, QQ WPA): hands a request on to the vendor's app.
package standin.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public final class AppHandover {
    private AppHandover() {
    }

    /** Starts the vendor app's screen from any context; false when no app takes the Intent. */
    public static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
