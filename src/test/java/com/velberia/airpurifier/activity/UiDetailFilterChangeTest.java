package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galbemex.core.device.ColatoriumState;
import com.galbemex.device.core.FilterAlertStore;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.universal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The filter change flows, the picture steps and the typed one, end in a new filter at the device. */
@RunWith(RobolectricTestRunner.class)
public class UiDetailFilterChangeTest extends UiDetailBase {

    /**
     * Every step is advanced by the same next_step button, so the tests chain this helper.
     */
    private static void next(Activity a) {
        click(a, R.id.next_step);
    }

    @Test
    public void theStepsResetTheFilterAndItsAlerts() throws Exception {
        GalbemexDevice d = device(1000000001);
        // The alert point is marked read beforehand, so the later isUnread check passes only if
        // the reset marks it unread again.
        FilterAlertStore.get(d.getDeviceId()).markRead("filter_alert_point_0");
        ColatoriumChangeActivity a = open(ColatoriumChangeActivity.class,
                new Intent(app, ColatoriumChangeActivity.class).putExtra("entrance_type", 3));
        assertEquals(a.getString(R.string.title_change_colatorium), text(a, R.id.textViewNavigationTitle));
        next(a);
        // One press moves the flow to the fragment tagged two.
        assertTrue(a.getFragmentManager().findFragmentByTag("two") != null);
        next(a);
        until("the filter reset at the device", () -> stand.get(65541) == 0);
        assertTrue(FilterAlertStore.get(d.getDeviceId()).isUnread("filter_alert_point_0"));
        // After 3.3 s of looper time the success text shows; after 1.2 s more the screen is
        // finishing.
        UiListSupport.loopFor(3300);
        assertEquals(a.getString(R.string.colatorium_change_success), text(a, R.id.txt_state));
        UiListSupport.loopFor(1200);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theChosenFilterTypeBecomesTheDevices() throws Exception {
        GalbemexDevice d = device(1000000001);
        ActivityDeviceDetail_3M detail = open(ActivityDeviceDetail_3M.class, null);
        // Entry 1 of the detail's filter menu starts the typed flow; the flow is opened with that
        // start intent, so the extras set by the detail are kept.
        menu(detail.filterMenuPopup, 1);
        FilterChangeActivity a = open(FilterChangeActivity.class, started(FilterChangeActivity.class));

        click(a, R.id.water_filter_lyt);
        next(a);
        // The water filter's step shows five pictures in the step layout.
        assertEquals(5, ((ViewGroup) a.findViewById(R.id.step_pic_lyt)).getChildCount());
        // the shop's app opens, and its web page only if the app can't
        click(a, R.id.buy_colatorium);
        // The no-argument next() returns the next started intent: the shop app's scheme is tried
        // first, and the null that follows shows that no web page was opened as well.
        assertTrue(next().getDataString().startsWith("taobao://"));
        assertNull(next());
        next(a);
        next(a);
        // Two more presses reach the third wash step fragment.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WashFilterStepThreeFragment);
        next(a);
        next(a);
        next(a);
        next(a);
        // a device not ready yet is not reset, and no progress shows
        d.setReady(false);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog2).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.prompt_layout).getVisibility());
        d.setReady(true);
        // Once the device is ready again, another press brings the dialog back for a second try.
        next(a);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog2).performClick();
        until("the filter reset at the device", () -> stand.get(65541) == 0);
        // The water filter picked at the start ends up as the washable type on the device object.
        assertEquals(ColatoriumState.WASHABLE, d.filterType);
        // After 4.3 s more of looper time the screen has closed itself.
        UiListSupport.loopFor(4300);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRecreatedFlowKeepsItsDevice() throws Exception {
        GalbemexDevice d = device(1000000001);
        // The device reaches the screen only through the did extra.
        open(FilterChangeActivity.class, new Intent(app, FilterChangeActivity.class).putExtra("did", d.getDeviceId()));
        // turned: the screen is made again from its saved state
        controller.recreate();
        // recreate replaces the activity instance, so the new one is fetched from the controller.
        // Its finishing on back is the check that the rebuilt screen still works with the device
        // it was given.
        FilterChangeActivity a = (FilterChangeActivity) controller.get();
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
