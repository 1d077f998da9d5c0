/*
 * Checks that the ActivityDeviceDetail_TCL screen scrolls to the section its scroll_to extra
 * names. It also checks that the seek bar, the mode buttons and the humidifier button each change
 * a device register that the test reads through stand. Each step waits with until() for both the
 * register value and the screen's reaction, so the next step starts from a settled device. The
 * scroll is checked twice: once from the starting Intent and once from a new Intent delivered on
 * resume.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.SeekBar;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.universal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TCL detail screen: speed levels, sleep, the humidifier, the section to scroll to. */
@RunWith(RobolectricTestRunner.class)
public class UiDetailTclTest extends UiDetailBase {

    @Test
    public void levelsSleepAndTheHumidifierReachTheDevice() throws Exception {
        GalbemexDevice d = device(2000001000);
        ActivityDeviceDetail_TCL a = open(ActivityDeviceDetail_TCL.class, new Intent(app, ActivityDeviceDetail_TCL.class)
                .putExtra("pid", d.getProductId()).putExtra("scroll_to", 2));
        // Positions are read only after 600 ms of frames, once the views have been laid out.
        frame(a, 600);
        // The furthest the container can scroll; min() covers a section too low to reach the top,
        // so a filter section at 900 with a bottom of 700 gives 700.
        int bottom = a.container.getChildAt(0).getHeight() - a.container.getHeight();
        assertEquals(Math.min(bottom, (int) a.filterLayout.getY()), a.container.getScrollY());

        SeekBar bar = (SeekBar) a.findViewById(R.id.dev_seekbar);
        // Progress 12 gives speed level 2 and progress 27 gives level 4 at register 11; the level
        // is sent from onStopTrackingTouch, so each setProgress is followed by that call.
        bar.setProgress(12);
        a.onStopTrackingTouch(bar);
        until("speed level 2 at the device", () -> stand.get(11) == 2);
        bar.setProgress(27);
        a.onStopTrackingTouch(bar);
        until("speed level 4 at the device", () -> stand.get(11) == 4);

        click(a, R.id.card_speed_mode_auto);
        until("auto at the device", () -> stand.get(7) == 11);
        until("the auto button lit", () -> image(a, R.id.card_speed_mode_auto) == R.drawable.tcl_card_auto_btn_sel);
        UiListSupport.loopFor(350);
        click(a, R.id.card_speed_mode_sleep);
        // Sleep is sent as manual mode, 10 at register 7, with level 1, so the manual button
        // lights rather than a sleep button.
        until("manual at the sleep level", () -> stand.get(7) == 10 && stand.get(11) == 1);
        until("the manual button lit", () -> image(a, R.id.card_speed_mode_manual) == R.drawable.tcl_card_manual_btn_sel);

        click(a, R.id.humidify_btn);
        // Register 20 reads 51 when humidifying and 50 when not; the device object must also
        // report 51.
        until("humidifying", () -> stand.get(20) == 51 && d.getHumidification() == 51);
        until("the card says so", () -> a.getString(R.string.tcl_humidify_content_on).equals(text(a, R.id.humidify_content)));
        click(a, R.id.humidify_btn);
        until("not humidifying", () -> stand.get(20) == 50);

        // Delivers a new Intent to the running instance a through pause, newIntent and resume, so
        // scroll_to 1 is handled without building a new activity.
        controller.pause().newIntent(new Intent(app, ActivityDeviceDetail_TCL.class).putExtra("scroll_to", 1)).resume();
        frame(a, 600);
        assertEquals((int) a.speedModeLayout.getY(), a.container.getScrollY());
    }
}
