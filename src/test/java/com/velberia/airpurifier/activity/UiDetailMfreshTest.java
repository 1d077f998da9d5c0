/*
 * Drives ActivityDeviceDetail_Mfresh against a purifier of product 2000000001 and checks the fan
 * value each control sets at the device. The expected values are 85 for auto, 84 for fast mode and
 * 83 for manual level 3, each checked alongside the screen's own state. The auto-on setting is
 * stored in SettingsStore before the screen opens, so the toggle's first tap turns it off. Taps
 * are spaced by 350 ms of loop time, and the test ends with a filter reset.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.SeekBar;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/** The Mfresh detail screen: modes, fast mode and fan levels as PLC frames, filter reset. */
@RunWith(RobolectricTestRunner.class)
public class UiDetailMfreshTest extends UiDetailBase {

    @Test
    public void modesFastModeAndFanLevelsReachTheDevice() throws Exception {
        GalbemexDevice d = device(2000000001);
        // The set from getStringSet is changed and written back with putStringSet, so the screen
        // reads this device as auto-on when it opens.
        Set<String> autoOn = SettingsStore.getInstance().getStringSet("ai_switch");
        autoOn.add(d.getDeviceId());
        SettingsStore.getInstance().putStringSet("ai_switch", autoOn);
        ActivityDeviceDetail_Mfresh a = open(ActivityDeviceDetail_Mfresh.class,
                new Intent(app, ActivityDeviceDetail_Mfresh.class).putExtra("pid", d.getProductId()));
        assertEquals("35", text(a, R.id.chart_device_PM25));
        // The screen opens with manual shown as selected.
        until("manual level 1 shown", () -> image(a, R.id.card_speed_mode_manual) == R.drawable.card_manual_btn_selected_for_able);
        click(a, R.id.auto_on_toggle_image);
        assertFalse("a tap turns the stored auto-on off", SettingsStore.getInstance().getStringSet("ai_switch").contains(d.getDeviceId()));

        click(a, R.id.card_speed_mode_auto);
        until("auto at the device", () -> stand.fan() == 85);
        UiListSupport.loopFor(350);
        click(a, R.id.fast_mode_btn);
        until("fast mode at the device", () -> stand.fan() == 84);
        until("the fast mode card running", () -> a.getString(R.string.fast_mode_running).equals(text(a, R.id.fast_mode_title)));
        UiListSupport.loopFor(350);
        click(a, R.id.fast_mode_btn);
        // A second tap on fast mode returns the device to the auto value, 85.
        until("back to auto", () -> stand.fan() == 85);

        UiListSupport.loopFor(350);
        SeekBar bar = (SeekBar) a.findViewById(R.id.dev_seekbar);
        // Progress 25 is taken as manual level 3, and the bar snaps to 30.
        bar.setProgress(25);
        a.onStopTrackingTouch(bar);
        until("manual level 3 at the device", () -> stand.fan() == 83);
        until("the bar at level 3", () -> bar.getProgress() == 30);

        click(a, R.id.circle_view);
        dialogButton(a.getString(R.string.title_change_colatorium));
        until("the filter reset at the device", () -> stand.get(65541) == 0);
        // Here the resetting text is checked after the device value has already reached 0, and it
        // is still showing at that point.
        assertEquals(a.getString(R.string.colatorium_reseting), text(a, R.id.txt_state));
        UiListSupport.loopFor(3300);
        assertEquals(a.getString(R.string.colatorium_change_success), text(a, R.id.txt_state));
        assertEquals("the ring after the device's report", "100", text(a, R.id.progress_value));
    }
}
