// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share): an IWeiboShareAPI that checks the Weibo app is installed and hands each share request on to it as an Intent carrying the message.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import standin.sdk.AppHandover;

public final class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** Action of the Intent handed to Weibo; the extras below carry the request. */
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(context, appKey);
    }

    private static final class Api implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;
        private boolean registered;

        Api(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        private boolean installed() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** True when the Weibo app is there; no download dialog is offered here. */
        @Override
        public boolean checkEnvironment(boolean showDownloadDialog) {
            return installed();
        }

        @Override
        public boolean registerApp() {
            registered = installed() && appKey != null && !appKey.isEmpty();
            return registered;
        }

        /**
         * Only checks that the Weibo app is installed; the real SDK also checks that the installed
         * Weibo version supports the share API.
         */
        @Override
        public boolean isWeiboAppSupportAPI() {
            return installed();
        }

        @Override
        public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
            if (!registered || request == null || request.multiMessage == null) {
                return false;
            }
            WeiboMultiMessage m = request.multiMessage;
            Intent intent = new Intent(ACTION_SHARE);
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtra("_weibo_appKey", appKey);
            intent.putExtra("_weibo_transaction", request.transaction);
            if (m.textObject != null) {
                intent.putExtra("_weibo_message_text", m.textObject.text);
            }
            if (m.imageObject != null) {
                intent.putExtra("_weibo_message_image", m.imageObject.imageData);
            }
            if (m.mediaObject != null) {
                intent.putExtra("_weibo_message_media_identify", m.mediaObject.identify);
                intent.putExtra("_weibo_message_media_title", m.mediaObject.title);
                intent.putExtra("_weibo_message_media_description", m.mediaObject.description);
                intent.putExtra("_weibo_message_media_default_text", m.mediaObject.defaultText);
                intent.putExtra("_weibo_message_media_action_url", m.mediaObject.actionUrl);
                intent.putExtra("_weibo_message_media_thumb", m.mediaObject.thumbData);
            }
            return AppHandover.start(context, intent);
        }
    }
}
