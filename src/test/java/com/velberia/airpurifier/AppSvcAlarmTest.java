/*
 * Starts PushService under Robolectric and checks its side effects. It records the daemon start,
 * sets a six-hour RTC alarm that fires AlarmReceiver with the app's alarm action, and sets a
 * heartbeat alarm that restarts the push service with type 1. Alarms are picked out by type and by
 * interval, and their PendingIntents are opened through the shadow to read the saved Intent.
 */
package com.velberia.airpurifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.velberia.airpurifier.activity.UiListSupport;
import com.velberia.airpurifier.receiver.AlarmReceiver;
import com.velberia.airpurifier.service.push.PushNotificationIds;
import com.velberia.airpurifier.service.push.PushService;
import com.velberia.airpurifier.service.daemon.DaemonConfig2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The push service starts the daemon, the service-alive alarm and the heartbeat alarm. */
@RunWith(RobolectricTestRunner.class)
public class AppSvcAlarmTest {

    @Test
    public void pushServiceStartsDaemonAndAliveAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(PushService.class).create();
        // The 1.2 s of looping gives the service's delayed start work time to run before the
        // checks.
        UiListSupport.loopFor(1200);
        // The daemon start is recorded as the package name and code path joined by a space.
        assertTrue(DaemonConfig2.STARTS.contains(app.getPackageName() + " " + app.getPackageCodePath()));

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alive = shadowOf(am).getScheduledAlarms().stream()
                .filter(a -> a.getType() == AlarmManager.RTC).findFirst().get();
        // Six hours is 6 × 3600 × 1000 = 21,600,000 ms.
        assertEquals(6 * 3600 * 1000L, alive.getIntervalMs());
        // what the receiver reports on it is checked at the stats stand-in by FrameworkReportTest
        Intent fired = shadowOf(alive.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("com.velberia.airpurifier.ACTION_RECEIVER_ALARM", fired.getAction());

        // the push heartbeat alarm starts the push service with type 1
        ShadowAlarmManager.ScheduledAlarm beat = shadowOf(am).getScheduledAlarms().stream()
                .filter(a -> a.getIntervalMs() == PushNotificationIds.HEARTBEAT_INTERVAL).findFirst().get();
        // The default of 0 makes the check fail unless the alarm's Intent carries INTENT_TYPE 1.
        assertEquals(1, shadowOf(beat.operation).getSavedIntent().getIntExtra("INTENT_TYPE", 0));
    }
}
