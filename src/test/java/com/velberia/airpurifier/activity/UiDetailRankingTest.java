/*
 * Checks ActivityRanking on last night's result from the cloud: the readings, the total and filter
 * lines, sharing to WeChat, and the result page. rankOf asks the cloud for the account's rankings
 * and picks out this device's rank_info, which the screen receives in the INTENT_RANK_INFO extra.
 * Without that extra the screen shows its no-data layout, whose button leads to the timer
 * settings.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.universal.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velberia.airpurifier.AppSvcSupport;
import com.velberia.airpurifier.task.RankInfoTask;
import com.xxx.framework.task.TaskCallback;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.ZonedDateTime;

import standin.StandIns;

/** Last night's ranking from the cloud, its share and result page; no result leads to the timers. */
@RunWith(RobolectricTestRunner.class)
public class UiDetailRankingTest extends UiDetailBase {

    /** The ranking the cloud gives this device, as the rank notification carries it. */
    private String rankOf(String did) throws Exception {
        // The callback writes into a one-element array, because the anonymous class can only
        // capture final locals.
        final String[] data = new String[1];
        new RankInfoTask(app, uid, new TaskCallback() {
            public void onSuccess(String json) {
                data[0] = json;
            }

            public void onFailure(String message) {
            }
        }).run();
        // The reply is a JSON array of objects, and the first object whose did matches wins.
        JSONArray list = new JSONArray(data[0]);
        for (int i = 0; i < list.length(); i++) {
            if (did.equals(list.getJSONObject(i).getString("did"))) {
                return list.getJSONObject(i).getString("rank_info");
            }
        }
        throw new AssertionError("no ranking for " + did);
    }

    @Test
    public void lastNightsRankingIsShownSharedAndDetailed() throws Exception {
        // WeChat is listed as installed before the device and the screen exist.
        installed(WXAPIFactory.WECHAT_PACKAGE);
        GalbemexDevice d = device(1000000001);
        ZonedDateTime end = AppSvcSupport.lastNightEnd();
        // h takes the values 8, 5 and 2, giving three readings of 20 at those hours before the end
        // of last night; the screen's indoor value is then 20.
        for (int h = 8; h >= 2; h -= 3) {
            StandIns.addReading(d.getDeviceId(), end.minusHours(h).toEpochSecond(), 20);
        }
        ActivityRanking a = open(ActivityRanking.class,
                new Intent(app, ActivityRanking.class).putExtra("INTENT_RANK_INFO", rankOf(d.getDeviceId())));
        assertEquals("20", text(a, R.id.indoor_pm_value));
        // The total line is expected with 6 as its argument.
        assertEquals(a.getString(R.string.ranking_total_content, 6), text(a, R.id.ranking_total_content));
        // the ranked device's own filter: a new filter of the 3M purifier, 2000 hours
        assertEquals(a.getString(R.string.ranking_filter_content, 2000), text(a, R.id.ranking_filter_content));
        assertTrue(text(a, R.id.ranking_head_title1).contains("全国"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_share).getVisibility());
        // Draws one frame of the screen without first advancing the loop.
        frame(a, 0);

        click(a, R.id.btn_share);
        // The share option is tapped at point (1, 1) of its view rather than through performClick.
        UiListSupport.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shareToWechatFriend), 1, 1);
        Intent wx = next();
        assertEquals(WXAPIFactory.ACTION_SEND_MESSAGE, wx.getAction());
        // The message intent carries the picture bytes, which must not be empty.
        assertTrue(wx.getByteArrayExtra("_wximageobject_imageData").length > 0);

        click(a, R.id.ranking_filter_content);
        // Tapping the filter line records a start of ActivityResult; opening that intent shows 20
        // as the percent.
        ActivityResult result = open(ActivityResult.class, started(ActivityResult.class));
        assertEquals("20", text(result, R.id.txt_percent));
        assertTrue(text(result, R.id.text_view_status_desc).contains("毫克"));
    }

    @Test
    public void noResultLeadsToTheTimers() throws Exception {
        device(1000000001);
        // A null intent means there is no INTENT_RANK_INFO extra, which gives the no-data layout.
        ActivityRanking a = open(ActivityRanking.class, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_data_lyt).getVisibility());
        click(a, R.id.sleep_no_result_btn_lyt);
        started(ActivitySetDeviceAutoSwitch.class);
    }
}
