/*
 * Drives the ActivityDeviceDetail_3M share dialog through each of its targets and checks the
 * Intent the app starts for each one. The WeChat, QQ and Weibo packages are marked installed
 * before the screen opens. Each share() call reopens the dialog on the same activity a, taps one
 * target and takes the next started Intent from next(), so the calls run in sequence. The WeChat
 * timeline Intent also carries a JPEG screenshot, whose pixels are counted to show it was drawn
 * over a background.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.galbemex.universal.R;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/** Sharing the detail screen to WeChat, QQ, Qzone, Weibo and the system chooser. */
@RunWith(RobolectricTestRunner.class)
public class UiDetailShareTest extends UiDetailBase {
    /**
     * Set by the test before share() is first called; share() reads it to find the share icon.
     */
    private ActivityDeviceDetail_3M a;

    /** Taps the share icon, then a target of the share dialog; returns what the app started. */
    private Intent share(int target) {
        // Each call reopens the dialog, so getLatestAlertDialog returns the dialog just shown
        // rather than one from an earlier share.
        click(a, R.id.card_share_ic);
        View v = ShadowAlertDialog.getLatestAlertDialog().findViewById(target);
        UiListSupport.tap(v, 1, 1);
        return next();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theScreenGoesToEachTarget() throws Exception {
        // Called before open(), so the packages are present when the screen is built.
        installed(WXAPIFactory.WECHAT_PACKAGE, Tencent.QQ_PACKAGE, WeiboShareSDK.WEIBO_PACKAGE);
        device(1000000001);
        a = open(ActivityDeviceDetail_3M.class, null);

        // Timeline share sends scene extra 1; the friend share below expects 0.
        Intent wx = share(R.id.shareToWechatTimeline);
        assertEquals(WXAPIFactory.ACTION_SEND_MESSAGE, wx.getAction());
        assertEquals(1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        byte[] jpeg = wx.getByteArrayExtra("_wximageobject_imageData");
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        // A pixel counts as dark when its red, green and blue add up to less than 96 of a possible
        // 765; pure black sums to 0.
        long dark = Arrays.stream(pixels).filter(c -> Color.red(c) + Color.green(c) + Color.blue(c) < 96).count();
        System.out.println("dark pixels: " + dark + " of " + pixels.length);
        // Integer halving: with 10001 pixels the limit is 5000, so 5000 or more dark pixels fail.
        assertTrue("the screenshot is drawn on a background, not on black", dark < pixels.length / 2);
        assertEquals(0, share(R.id.shareToWechatFriend).getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        Intent qq = share(R.id.shareToQQFriend);
        assertEquals(Tencent.ACTION_SHARE_TO_QQ, qq.getAction());
        // QQ gets a file rather than bytes: the image is written under external storage and its
        // file URI is passed in the params bundle.
        File image = new File(Environment.getExternalStorageDirectory(), "airpurifier/share/share_temp.png");
        assertEquals(image.toURI().toString(), qq.getBundleExtra("params").getString("imageLocalUrl"));
        // A nonzero length shows the PNG was written before the Intent was sent.
        assertTrue(image.length() > 0);
        assertEquals(Tencent.ACTION_SHARE_TO_QZONE, share(R.id.shareToQQZone).getAction());
        assertEquals(WeiboShareSDK.ACTION_SHARE, share(R.id.shareToWeibo).getAction());

        // The last target wraps the send Intent in a chooser; the wrapped Intent is read back from
        // EXTRA_INTENT.
        Intent more = share(R.id.shareToMore);
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        assertNotNull(more.getParcelableExtra(Intent.EXTRA_INTENT));
    }
}
