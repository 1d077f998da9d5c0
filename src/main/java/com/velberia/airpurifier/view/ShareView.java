/*
 * Presents a dialog of six share targets and sends the current ShareContent to whichever one is
 * tapped. Callers set content, and optionally stats, or call shareScreenshot, then call
 * showShareDialog. The dialog is built once, and its target views route touches to onTouch. A
 * touch-down dims the target's icon. A touch-up restores the icon, reports the choice, hands off
 * to the WeChat, QQ, Weibo or system-chooser path, and hides the dialog. The WeChat, QQ and Weibo
 * paths prefer a link share when content.url is set and fall back to an image share when only
 * content.image is set.
 */
package com.velberia.airpurifier.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.kinfoc.ReportTracker;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ShareStat;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xxx.framework.share.tencent.TencentShare;
import com.xxx.framework.share.tencent.TencentShareHolder;
import com.xxx.framework.share.wechat.WechatContext;
import com.xxx.framework.share.wechat.WechatContextHolder;
import com.xxx.framework.share.weibo.WeiboShareHolder;
import com.xxx.framework.widget.ToastHelper;
import com.xxx.framework.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public final class ShareView implements View.OnTouchListener {
    /**
     * Supplies the package manager, layout inflater and strings, and is the context passed to
     * every share SDK call.
     */
    public Activity activity;
    /**
     * Null until set. While it is null, onTouch ignores touch-ups, so nothing is shared or
     * reported.
     */
    public ShareContent content;
    /**
     * Optional; when it is null, reportShare sends nothing.
     */
    public ShareStat statsInfo;
    /**
     * Built by the first showShareDialog and reused by later calls.
     */
    public AlertDialog shareDialog;
    private PackageManager packageManager;
    /**
     * The six target views are assigned only when the dialog is built; onTouch reads their top
     * drawables.
     */
    public TextView qqZoneView;
    public TextView qqFriendView;
    public TextView weiboView;
    public TextView wechatTimelineView;
    public TextView wechatFriendView;
    public TextView moreView;

    public ShareView(Activity activity) {
        this.activity = activity;
        // Cached for the isAppInstalled checks.
        packageManager = activity.getPackageManager();
    }

    public void setShareContent(ShareContent content) {
        this.content = content;
    }

    public void setShareStats(ShareStat statsInfo) {
        this.statsInfo = statsInfo;
    }

    /** Shares a picture of a detail screen's content under the app's title. */
    public void shareScreenshot(View view) {
        // Replaces any earlier content and leaves url unset, so the WeChat, QQ and Weibo paths
        // take their image branches.
        ShareContent content = new ShareContent();
        content.title = "空气净化器";
        content.image = ImageUtil.captureView(view);
        setShareContent(content);
        showShareDialog();
    }

    /**
     * Shows the share targets; the dialog is built on first use and reused, touches on each target
     * come back to onTouch.
     */
    public void showShareDialog() {
        if (shareDialog == null) {
            // Inflated without a parent because the dialog supplies the container through setView.
            View root = activity.getLayoutInflater().inflate(R.layout.view_share, null);
            wechatTimelineView = (TextView) root.findViewById(R.id.shareToWechatTimeline);
            wechatFriendView = (TextView) root.findViewById(R.id.shareToWechatFriend);
            qqFriendView = (TextView) root.findViewById(R.id.shareToQQFriend);
            qqZoneView = (TextView) root.findViewById(R.id.shareToQQZone);
            weiboView = (TextView) root.findViewById(R.id.shareToWeibo);
            moreView = (TextView) root.findViewById(R.id.shareToMore);
            TextView[] targets = { wechatTimelineView, wechatFriendView, qqFriendView, qqZoneView, weiboView, moreView };
            for (TextView target : targets) {
                // Touch listeners rather than click listeners let onTouch dim the icon on press
                // and act on release.
                target.setOnTouchListener(this);
            }
            shareDialog = new AlertDialog.Builder(activity).setTitle(R.string.dlg_title_share).setView(root).create();
        }
        shareDialog.show();
    }

    /**
     * When isQqShare is true the content goes to Qzone, otherwise to a QQ friend. A set url gives
     * a link share with the thumbnail; otherwise a set image is shared under a fixed fallback
     * link; with neither, nothing is sent. Any exception from saving or from the SDK is only
     * printed.
     */
    private void shareToQq(boolean isQqShare) {
        if (!isAppInstalled("com.tencent.mobileqq")) {
            ToastHelper.INSTANCE.makeText(activity, "请先安装QQ", Toast.LENGTH_SHORT).show();
        } else {
            try {
                if (isQqShare) {
                    if (content.url != null) {
                        TencentShare tencentShare = TencentShareHolder.getInstance();
                        // For Qzone the thumbnail is written to the shared temp file, but that
                        // file's URI is not passed to the call.
                        saveShareImage(content.thumbnail);
                        tencentShare.shareToQzone(activity,
                                content.title,
                                content.description,
                                content.url);
                    } else if (content.image != null) {
                        TencentShare tencentShare = TencentShareHolder.getInstance();
                        saveShareImage(content.image);
                        tencentShare.shareToQzone(activity,
                                content.title,
                                content.description,
                                "http://share.example/?f=weiboshare");
                    }
                } else {
                    if (content.url != null) {
                        // For a QQ friend the saved file's URI is passed as the image, or null
                        // when the thumbnail is null.
                        TencentShareHolder.getInstance().shareToQQ(activity,
                                content.title,
                                content.description,
                                content.url,
                                saveShareImage(content.thumbnail));
                    } else if (content.image != null) {
                        TencentShareHolder.getInstance().shareToQQ(activity,
                                content.title,
                                content.description,
                                "http://share.example/?f=weiboshare",
                                saveShareImage(content.image));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isTimeline picks the WeChat scene, the SDK's values: 1 posts to the timeline and 0 sends to
     * a chat. A url produces a webpage message with a thumbnail; otherwise an image produces an
     * image message; with neither, nothing is sent.
     */
    private void shareToWechat(boolean isTimeline) {
        if (!isAppInstalled("com.tencent.mm")) {
            ToastHelper.INSTANCE.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
        } else if (content.url != null) {
            WechatContext wechat = WechatContextHolder.getInstance();
            wechat.activity = activity;
            // Lazily create the WeChat API with the app id matching this build
            if (wechat.api == null) {
                String appId = "YOUR_WECHAT_APP_ID";
                // Matching the package name while ignoring case selects the alternate id. Because
                // the api is kept in the shared holder, the id chosen on the first share stays for
                // later ones.
                if ("com.galbemex.mmm".equalsIgnoreCase(activity.getPackageName())) {
                    appId = "YOUR_WECHAT_APP_ID_MMM";
                }
                wechat.api = WXAPIFactory.createWXAPI(activity, appId, false);
                wechat.api.registerApp(appId);
            }
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = content.url;
            WXMediaMessage message = new WXMediaMessage(webpage);
            // Both title and description come from content.description; content.title is not used
            // for WeChat links.
            message.title = content.description;
            message.description = content.description;
            // The thumbnail goes through the webpage helper, while the image branch below uses
            // separate image and thumbnail helpers.
            message.thumbData = ImageUtil.toWebpageThumbData(content.thumbnail);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = message;
            req.scene = isTimeline ? 1 : 0;
            wechat.api.sendReq(req);
        } else if (content.image != null) {
            WechatContext wechat = WechatContextHolder.getInstance();
            Bitmap image = content.image;
            // The holder is shared, so the current activity is stored on every send before the api
            // is used.
            wechat.activity = activity;
            // Lazily create the WeChat API with the app id matching this build
            if (wechat.api == null) {
                String appId = "YOUR_WECHAT_APP_ID";
                if ("com.galbemex.mmm".equalsIgnoreCase(activity.getPackageName())) {
                    appId = "YOUR_WECHAT_APP_ID_MMM";
                }
                wechat.api = WXAPIFactory.createWXAPI(activity, appId, false);
                wechat.api.registerApp(appId);
            }
            WXImageObject imageObject = new WXImageObject();
            imageObject.imageData = ImageUtil.toImageData(image);
            WXMediaMessage message = new WXMediaMessage(imageObject);
            message.thumbData = ImageUtil.toImageThumbData(image);
            // Image messages take both their title and their description from the same string
            // resource.
            message.title = activity.getString(R.string.weixin_share_title);
            message.description = activity.getString(R.string.weixin_share_title);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = message;
            req.scene = isTimeline ? 1 : 0;
            wechat.api.sendReq(req);
        }
    }

    /**
     * uri holds a package name such as com.tencent.mm. getApplicationInfo throws
     * NameNotFoundException for an unknown package, which maps to false.
     */
    private boolean isAppInstalled(String uri) {
        boolean installed = false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches a package removed with its data kept, so such
            // an app reports as installed.
            packageManager.getApplicationInfo(uri, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Touch-down dims the pressed target's top compound drawable (index 1) to alpha 178 of
        // 255, about 70 percent, as press feedback.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            Drawable drawable;
            switch (view.getId()) {
                case R.id.shareToWechatTimeline:
                    drawable = wechatTimelineView.getCompoundDrawables()[1];
                    drawable.setAlpha(178);
                    break;
                case R.id.shareToWechatFriend:
                    drawable = wechatFriendView.getCompoundDrawables()[1];
                    drawable.setAlpha(178);
                    break;
                case R.id.shareToQQFriend:
                    drawable = qqFriendView.getCompoundDrawables()[1];
                    drawable.setAlpha(178);
                    break;
                case R.id.shareToQQZone:
                    drawable = qqZoneView.getCompoundDrawables()[1];
                    drawable.setAlpha(178);
                    break;
                case R.id.shareToWeibo:
                    drawable = weiboView.getCompoundDrawables()[1];
                    drawable.setAlpha(178);
                    break;
                case R.id.shareToMore:
                    drawable = moreView.getCompoundDrawables()[1];
                    drawable.setAlpha(178);
                    break;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && this.content != null) {
            Drawable drawable;
            switch (view.getId()) {
                case R.id.shareToWechatTimeline:
                    drawable = wechatTimelineView.getCompoundDrawables()[1];
                    drawable.setAlpha(255);

                    // Codes sent as shareto are 1 WeChat timeline, 2 WeChat friend, 3 QQ friend, 5
                    // Qzone, 4 Weibo and 0 more. Each is reported before the target app is
                    // checked, so a missing app still counts.
                    reportShare(1);
                    shareToWechat(true);
                    break;
                case R.id.shareToWechatFriend:
                    drawable = wechatFriendView.getCompoundDrawables()[1];
                    drawable.setAlpha(255);

                    reportShare(2);
                    shareToWechat(false);
                    break;
                case R.id.shareToQQFriend:
                    drawable = qqFriendView.getCompoundDrawables()[1];
                    drawable.setAlpha(255);

                    reportShare(3);
                    shareToQq(false);
                    break;
                case R.id.shareToQQZone:
                    drawable = qqZoneView.getCompoundDrawables()[1];
                    drawable.setAlpha(255);

                    reportShare(5);
                    shareToQq(true);
                    break;
                case R.id.shareToWeibo:
                    drawable = weiboView.getCompoundDrawables()[1];
                    drawable.setAlpha(255);

                    reportShare(4);

                    // A url shares a link with the thumbnail and no image; otherwise a set image
                    // goes alone with the title; with neither, nothing is sent.
                    if (isAppInstalled("com.sina.weibo")) {
                        if (this.content.url != null) {
                            WeiboShareHolder.getInstance().shareToWeibo(activity,
                                    this.content.title,
                                    this.content.description,
                                    this.content.url,
                                    this.content.thumbnail,
                                    null);
                        } else if (this.content.image != null) {
                            WeiboShareHolder.getInstance().shareToWeibo(activity,
                                    this.content.title,
                                    null,
                                    null,
                                    null,
                                    this.content.image);
                        }
                    } else {
                        ToastHelper.INSTANCE.makeText(activity, "未安装微博", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.shareToMore:
                    drawable = moreView.getCompoundDrawables()[1];
                    drawable.setAlpha(255);

                    reportShare(0);
                    // The chooser path ignores url and title. It sends the description as text and
                    // the image as a stream when each is present.
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("image/*");
                    intent.putExtra("android.intent.extra.SUBJECT", "分享");
                    intent.putExtra("android.intent.extra.TITLE", "我的空气净化器效果");
                    if (this.content.description != null) {
                        intent.putExtra("android.intent.extra.TEXT", this.content.description);
                    }
                    if (this.content.image != null) {
                        // The stream extra carries the saved file's URI, parsed from the string
                        // that saveShareImage returns.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(saveShareImage(this.content.image)));
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.activity.startActivity(Intent.createChooser(intent,
                            activity.getString(R.string.dlg_title_share)));
                    break;
                default:
                    break;
            }
            // hide keeps the dialog and its views, so the next showShareDialog only has to show it
            // again.
            shareDialog.hide();
        }
        // Returning true consumes every event, which is what lets the touch-up reach this listener
        // after the touch-down.
        return true;
    }

    /**
     * Builds a query string from the stats info and the target code and reports it under
     * lbap_share. uptime is the current time in whole seconds, so 12,345 ms gives 12. sharesuce is
     * always 1, whatever the share's outcome.
     */
    private void reportShare(int shareTo) {
        ShareStat statsInfo = this.statsInfo;
        // Nothing is sent without stats info or when the user_data_upload setting reads false.
        if (statsInfo != null && SettingsStore.getInstance().getBoolean("user_data_upload", true)) {
            String params = String.format("uptime=%d&function=%d&shareto=%d&value1=%d&value2=%d&value3=%d&sharesuce=%d",
                    System.currentTimeMillis() / 1000,
                    statsInfo.function,
                    shareTo,
                    statsInfo.value1,
                    statsInfo.value2,
                    statsInfo.value3,
                    1);
            ReportTracker.getInstance().report("lbap_share", params);
        }
    }

    /**
     * Writes the bitmap as JPEG bytes to one fixed file under external storage and returns that
     * file's file: URI string, or null for a null bitmap. Every call overwrites the same file, so
     * a later share replaces the earlier image. The URI is returned even when writing failed,
     * since the exception is only printed.
     */
    private static String saveShareImage(Bitmap bitmap) {
        if (bitmap != null) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/airpurifier/share";
            File dir = new File(path);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, "share_temp.png");
            if (file.exists()) {
                file.delete();
            }

            try {
                FileOutputStream out = new FileOutputStream(file);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The loop compresses at quality 100, 90, 80, 70 and 60 regardless of size, then
                // keeps lowering by 10 while the output exceeds 200 KB. For example, a capture of
                // 150 KB at quality 60 stops there. One of 260 KB at 60 but 180 KB at 50 is
                // written at 50.
                for (int options = 100; options > 50 || bytes.toByteArray().length / 1024.0F > 200.0F; options -= 10) {
                    // Reset so the buffer holds only the output of the current quality.
                    bytes.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, bytes);
                }
                out.write(bytes.toByteArray());
                // The caller's bitmap is left intact, so content.image or content.thumbnail can
                // be shared again.
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return file.toURI().toString();
        }
        return null;
    }
}
