// Stand-in for the QQ open SDK (com.tencent.tauth): hands each share request on to the QQ app as an Intent carrying the request's parameters, and reports the hand-over to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public final class Tencent {
    /** Package of the QQ app that takes the shares. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** Actions of the Intents handed to QQ; extra "appid" names the app and extra "params" holds the request. */
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.SHARE_TO_QQ";
    public static final String ACTION_SHARE_TO_QZONE = "com.tencent.tauth.SHARE_TO_QZONE";
    /** Error code when no QQ app takes the request. */
    static final int ERROR_NO_APP = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, ACTION_SHARE_TO_QQ, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, ACTION_SHARE_TO_QZONE, params, listener);
    }

    private void share(Activity activity, String action, Bundle params, IUiListener listener) {
        Intent intent = new Intent(action);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("appid", appId);
        intent.putExtra("params", new Bundle(params));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NO_APP, "QQ is not installed", e.getMessage()));
            }
            return;
        }
        // In this stub the listener gets onComplete with ret 0 as soon as QQ starts, before the
        // user has shared anything; in the QQ SDK the outcome comes back later through the
        // activity result.
        if (listener != null) {
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0);
            } catch (JSONException ignored) {
            }
            listener.onComplete(response);
        }
    }
}
