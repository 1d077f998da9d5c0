// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): an IWXAPI that hands each share request on to the WeChat app as an Intent carrying the message.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import standin.sdk.AppHandover;

public final class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Action of the Intent handed to WeChat; the extras below carry the request. */
    public static final String ACTION_SEND_MESSAGE = "com.tencent.mm.sdk.SEND_MESSAGE_TO_WX";

    private WXAPIFactory() {
    }

    /**
     * In this stub the checkSignature flag is ignored, unlike the WeChat SDK, which checks the
     * signature of the installed WeChat app before sending when the flag is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            registered = appId != null && !appId.isEmpty();
            return registered;
        }

        /** False when the app is not registered, the request has no message, or no WeChat takes it. */
        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            if (!registered || req == null || req.message == null) {
                return false;
            }
            WXMediaMessage m = req.message;
            Intent intent = new Intent(ACTION_SEND_MESSAGE);
            intent.setPackage(WECHAT_PACKAGE);
            intent.putExtra("_wxapi_appid", appId);
            intent.putExtra("_wxapi_basereq_transaction",
                    req.transaction != null ? req.transaction : String.valueOf(System.currentTimeMillis()));
            intent.putExtra("_wxapi_sendmessagetowx_req_scene", req.scene);
            intent.putExtra("_wxobject_title", m.title);
            intent.putExtra("_wxobject_description", m.description);
            intent.putExtra("_wxobject_thumbdata", m.thumbData);
            if (m.mediaObject instanceof WXWebpageObject) {
                intent.putExtra("_wxwebpageobject_webpageUrl", ((WXWebpageObject) m.mediaObject).webpageUrl);
            } else if (m.mediaObject instanceof WXImageObject) {
                intent.putExtra("_wximageobject_imageData", ((WXImageObject) m.mediaObject).imageData);
            }
            return AppHandover.start(context, intent);
        }
    }
}
