package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.galbemex.universal.R;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** J15: sharing the detail screen to WeChat, QQ, Qzone, Weibo and the system chooser. */
@RunWith(RobolectricTestRunner.class)
public class UiDetailShareTest extends UiDetailBase {
    private ActivityDeviceDetail_3M a;

    /** Taps the share icon, then a target of the share dialog; returns what the app started. */
    private Intent share(int target) {
        click(a, R.id.card_share_ic);
        View v = ShadowAlertDialog.getLatestAlertDialog().findViewById(target);
        UiListSupport.tap(v, 1, 1);
        return next();
    }

    @Test
    public void theScreenGoesToEachTarget() throws Exception {
        installed(WXAPIFactory.WECHAT_PACKAGE, Tencent.QQ_PACKAGE, WeiboShareSDK.WEIBO_PACKAGE);
        device(1000000001);
        a = open(ActivityDeviceDetail_3M.class, null);

        Intent wx = share(R.id.shareToWechatTimeline);
        assertEquals(WXAPIFactory.ACTION_SEND_MESSAGE, wx.getAction());
        assertEquals(1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(wx.getByteArrayExtra("_wximageobject_imageData").length > 0);
        assertEquals(0, share(R.id.shareToWechatFriend).getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        Intent qq = share(R.id.shareToQQFriend);
        assertEquals(Tencent.ACTION_SHARE_TO_QQ, qq.getAction());
        File image = new File(Environment.getExternalStorageDirectory(), "airpurifier/share/share_temp.png");
        assertEquals(image.toURI().toString(), qq.getBundleExtra("params").getString("imageLocalUrl"));
        assertTrue(image.length() > 0);
        assertEquals(Tencent.ACTION_SHARE_TO_QZONE, share(R.id.shareToQQZone).getAction());
        assertEquals(WeiboShareSDK.ACTION_SHARE, share(R.id.shareToWeibo).getAction());

        Intent more = share(R.id.shareToMore);
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        assertNotNull(more.getParcelableExtra(Intent.EXTRA_INTENT));
    }
}
