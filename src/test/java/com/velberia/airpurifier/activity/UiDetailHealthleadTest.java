/*
 * Runs ActivityDeviceDetail_Healthlead against a purifier of product 1000000003 and checks that
 * each control changes both the device and the screen. The first test walks through sleep, manual
 * mode with two fan levels, the auto-on switch and a filter reset. The second uses a device with a
 * password the app lacks, and expects a tap to open the password page instead of the command
 * reaching the device.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Healthlead detail screen: modes, sleep, fan levels, filter reset, auto power-on. */
@RunWith(RobolectricTestRunner.class)
public class UiDetailHealthleadTest extends UiDetailBase {

    /**
     * Opens the screen with the device's product id in the pid extra.
     */
    private ActivityDeviceDetail_Healthlead open(GalbemexDevice d) {
        return open(ActivityDeviceDetail_Healthlead.class,
                new Intent(app, ActivityDeviceDetail_Healthlead.class).putExtra("pid", d.getProductId()));
    }

    @Test
    public void modesFanLevelsAndTheFilterReachTheDevice() throws Exception {
        GalbemexDevice d = device(1000000003);
        // Value 13 starts at 1, so the sleep tap can be seen setting it to 0.
        stand.set(13, 1);
        ActivityDeviceDetail_Healthlead a = open(d);
        assertEquals("35", text(a, R.id.chart_device_PM25));

        click(a, R.id.card_speed_mode_sleep);
        until("sleep at the device, anion off", () -> stand.mode() == 2 && stand.get(13) == 0);
        until("the sleep button lit", () -> image(a, R.id.card_speed_mode_sleep) == R.drawable.card_sleep_btn_selected_for_able);

        // 350 ms of loop time pass between the two mode taps.
        UiListSupport.loopFor(350);
        click(a, R.id.card_speed_mode_manual);
        until("manual at the device", () -> stand.mode() == 3);
        until("the fan bar shown", () -> a.speedSeekbarCard.getVisibility() == View.VISIBLE);
        SeekBar bar = (SeekBar) a.findViewById(R.id.dev_seekbar);
        // Setting the progress sends nothing by itself, so the release callback is called by hand.
        // Progress 18 gives fan level 2 and the bar snaps to 15; progress 29 gives level 3.
        bar.setProgress(18);
        a.onStopTrackingTouch(bar);
        until("fan level 2 at the device", () -> stand.fan() == 2);
        until("the bar at level 2", () -> bar.getProgress() == 15);
        bar.setProgress(29);
        a.onStopTrackingTouch(bar);
        until("fan level 3 at the device", () -> stand.fan() == 3);

        click(a, R.id.auto_on_toggle_image);
        assertTrue(SettingsStore.getInstance().getStringSet("ai_switch").contains(d.getDeviceId()));

        click(a, R.id.circle_view);
        dialogButton(a.getString(R.string.card_filter_menu_rest));
        // The resetting text is already showing right after the dialog is confirmed, before the
        // device's value is awaited.
        assertEquals(a.getString(R.string.colatorium_reseting), text(a, R.id.txt_state));
        until("the filter reset at the device", () -> stand.get(65541) == 0);
        UiListSupport.loopFor(3300);
        assertEquals(a.getString(R.string.colatorium_change_success), text(a, R.id.txt_state));
        // After 3.3 seconds the success text shows and the ring reads 100.
        assertEquals("100", text(a, R.id.progress_value));
    }

    @Test
    public void aDeviceWithAPasswordTheAppLacksOpensThePasswordPage() throws Exception {
        GalbemexDevice d = device(1000000003, "31323334");
        ActivityDeviceDetail_Healthlead a = open(d);
        click(a, R.id.child_lock_toggle_image);
        // The child-lock tap starts the password page, and the lock at the device stays at 0.
        Intent add = started(ActivityAddDevice.class);
        assertTrue(add.getBooleanExtra("AddDeviceUnAuth", false));
        assertEquals(0, stand.childLock());
    }
}
