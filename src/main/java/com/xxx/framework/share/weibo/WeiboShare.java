/*
 * Builds and sends a Weibo multi-part share message, and shows a toast when the installed client
 * cannot take it. The API object is created once, with a key chosen by comparing the package name.
 * After that, each call checks the client, registers the app, and assembles optional text, image
 * and webpage parts from whichever arguments are non-null.
 */
package com.xxx.framework.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.xxx.framework.widget.ToastHelper;

public final class WeiboShare
{
    WeiboShare()
    {
    }

    private IWeiboShareAPI weiboApi;

    /**
     * Holds the latest calling activity, which serves as the context for the toasts.
     */
    Context context;

    public final void shareToWeibo(Activity activity, String title,
            String description, String actionUrl, Bitmap bitmap, Bitmap pngUrl)
    {
        this.context = activity;
        if (weiboApi == null)
        {
            // The key is picked only on first use, from a case-insensitive comparison of the
            // caller's package name.
            String appKey = "com.example.app".equalsIgnoreCase(activity.getPackageName()) ? "YOUR_WEIBO_APP_KEY" : "YOUR_OTHER_WEIBO_APP_KEY";
            weiboApi = WeiboShareSDK.createWeiboAPI(activity, appKey);
        }
        if (!weiboApi.checkEnvironment(true))
        {
            ToastHelper.INSTANCE.makeText(context, "微博客户端不支持分享。",
                    Toast.LENGTH_LONG).show();
            return;
        }
        weiboApi.registerApp();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        if (description != null)
        {
            TextObject textObject = new TextObject();
            textObject.text = description;
            weiboMessage.textObject = textObject;
        }

        // The pngUrl bitmap becomes the message's image part; the separate bitmap argument is used
        // only as the webpage thumbnail below.
        if (pngUrl != null)
        {
            ImageObject imgObject = new ImageObject();
            imgObject.setImageObject(pngUrl);
            weiboMessage.imageObject = imgObject;
        }

        // Without an actionUrl no webpage part is built, so the title is not sent at all.
        if (actionUrl != null)
        {
            WebpageObject webpageObject = new WebpageObject();
            // Each webpage part gets a newly generated GUID as its identifier.
            webpageObject.identify = Utility.generateGUID();
            webpageObject.title = title;
            webpageObject.description = description;
            webpageObject.defaultText = description;
            webpageObject.actionUrl = actionUrl;

            if (bitmap != null)
                webpageObject.setThumbImage(bitmap);
            weiboMessage.mediaObject = webpageObject;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id is the current time in milliseconds as text, so calls made in
        // different milliseconds get distinct ids.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // The request is sent only if the client supports the API; otherwise the same
        // unsupported-client toast as the environment check is shown.
        if (weiboApi.isWeiboAppSupportAPI())
            weiboApi.sendRequest(request);
        else
            ToastHelper.INSTANCE.makeText(context, "微博客户端不支持分享。",
                    Toast.LENGTH_LONG).show();
    }
}
