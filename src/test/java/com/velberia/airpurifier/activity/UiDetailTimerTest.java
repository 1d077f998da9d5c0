/*
 * Tests the on/off timer list of ActivitySetDeviceAutoSwitch, whose entries are kept at the cloud.
 * Because of this, every check waits for the list adapter to report a count instead of reading it
 * at once. One test adds, edits and deletes a timer through the screen. The other fills the cloud
 * with 24 timers through SetScheduleRequest and checks that Add is then refused.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.NumberPicker;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.universal.R;
import com.velberia.airpurifier.adapter.AutoSwitchItem;
import com.velberia.airpurifier.net.device.SetScheduleRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The on/off timers of a device, kept at the cloud: list, add, change, delete. */
@RunWith(RobolectricTestRunner.class)
public class UiDetailTimerTest extends UiDetailBase {

    private static ListView list(ActivitySetDeviceAutoSwitch a) {
        return (ListView) a.findViewById(R.id.listAutoSwtichSetup);
    }

    /**
     * Waits rather than asserting, because the list view can be null until it is shown and its
     * count changes only after the cloud answers.
     */
    private static void listed(ActivitySetDeviceAutoSwitch a, int count) throws InterruptedException {
        until(count + " timers listed", () -> list(a) != null && list(a).getAdapter().getCount() == count);
    }

    @Test
    public void timersAreAddedChangedAndDeletedAtTheCloud() throws Exception {
        device(1000000001);
        ActivitySetDeviceAutoSwitch a = open(ActivitySetDeviceAutoSwitch.class, null);
        listed(a, 0);

        click(a, R.id.btnAdd);
        ((NumberPicker) a.findViewById(R.id.hourPicker)).setValue(7);
        click(a, R.id.btnOn);
        click(a, R.id.tvWeek1);
        click(a, R.id.tvWeek5);
        click(a, R.id.btnAddDeviceSwitch);
        listed(a, 1);
        AutoSwitchItem item = (AutoSwitchItem) list(a).getAdapter().getItem(0);
        assertEquals("1 7 1,5", item.status + " " + item.hour + " " + item.weekday);

        // Opening the item reuses the add form for editing; the count stays 1, so only the status,
        // turned from 1 to 2 by btnOff, shows the change.
        list(a).performItemClick(null, 0, 0);
        UiListSupport.idle();
        click(a, R.id.btnOff);
        click(a, R.id.btnAddDeviceSwitch);
        until("the change listed", () -> list(a) != null && list(a).getAdapter().getCount() == 1
                && "2".equals(((AutoSwitchItem) list(a).getAdapter().getItem(0)).status));

        // The delete icon lives in the row view, so a row is built from the adapter in order to
        // click it.
        list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.imgDelete).performClick();
        listed(a, 0);
    }

    @Test
    public void noMoreThan24Timers() throws Exception {
        GalbemexDevice d = device(1000000001);
        // Hours 0 to 23, one timer each, sent before the screen opens, so the first list load
        // already holds 24.
        for (int i = 0; i < 24; i++) {
            new SetScheduleRequest(app, d.getDeviceId(), "1", String.valueOf(i), "0").run();
        }
        UiListSupport.idle();
        ActivitySetDeviceAutoSwitch a = open(ActivitySetDeviceAutoSwitch.class, null);
        listed(a, 24);
        click(a, R.id.btnAdd);
        // At 24 timers the Add click shows this toast and does not open the form, so hourPicker is
        // absent.
        assertEquals("已达到最大定时开关数", ShadowToast.getTextOfLatestToast());
        assertNull(a.findViewById(R.id.hourPicker));
    }
}
