/*
 * Shares a link to QQ or Qzone through the Tencent SDK, keeping one SDK object and the latest
 * calling activity. Each share call records its activity for the result listener and creates the
 * SDK object on first use. It then fills a Bundle with the link fields and passes it to the SDK
 * together with the shared listener.
 */
package com.xxx.framework.share.tencent;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public final class TencentShare
{
    TencentShare()
    {
    }

    private Tencent tencent;

    /**
     * One listener serves every share and reads the activity field to decide where to show its
     * toast.
     */
    private IUiListener listener = new TencentShareListener(this);

    Activity activity;

    public final void shareToQzone(Activity activity, String title,
            String description, String url)
    {
        this.activity = activity;
        // The SDK object is built once with the first caller's activity, and later calls reuse it.
        if (tencent == null)
        {
            String appId = "YOUR_QQ_APP_ID";
            if ("com.example.app".equalsIgnoreCase(activity.getPackageName()))
            {
                // every package uses the same app id
            }
            tencent = Tencent.createInstance(appId, activity);
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        params.putString("appName", "空气净化器");
        ArrayList<String> imageUrl = new ArrayList<String>();
        // Qzone shares always carry this single fixed logo image, never one passed in by the
        // caller.
        imageUrl.add("http://dl.vendor.example/img/app_logo.png");
        params.putStringArrayList("imageUrl", imageUrl);
        tencent.shareToQzone(activity, params, listener);
    }

    public final void shareToQQ(Activity activity, String title,
            String description, String url, String pngUrl)
    {
        this.activity = activity;
        if (tencent == null)
        {
            String appId = "YOUR_QQ_APP_ID";
            if ("com.example.app".equalsIgnoreCase(activity.getPackageName()))
            {
                // every package uses the same app id
            }
            tencent = Tencent.createInstance(appId, activity);
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("targetUrl", url);
        params.putString("title", title);

        // A local image path is added only when one is given; otherwise the QQ share has no image
        // field.
        if (pngUrl != null)
            params.putString("imageLocalUrl", pngUrl);

        params.putString("summary", description);
        params.putString("appName", "空气净化器");

        tencent.shareToQQ(activity, params, listener);
    }
}
