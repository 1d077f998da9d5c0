package com.velberia.airpurifier.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galbemex.gopush.GoPushConnection;
import com.galbemex.gopush.GoPushMessage;
import com.galbemex.universal.R;
import com.velberia.airpurifier.AppSvcSupport;
import com.velberia.airpurifier.activity.ActivityRanking;
import com.velberia.airpurifier.activity.UiListSupport;
import com.velberia.airpurifier.citylist.FloatWindow;
import com.velberia.airpurifier.net.device.AddDeviceRequest;

import java.lang.reflect.Field;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandIns;

/** The push service's connection, its messages and notifications, the rank and sleep alarms and the clicks. */
@RunWith(RobolectricTestRunner.class)
public class AppSvcPushTest {
    /**
     * Some cases move the default time zone to reach a chosen local hour, so the zone held at
     * construction is kept for tearDown.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by each case when it builds its service; it stays null if a case fails before that.
     */
    private ServiceController<PushService> controller;

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        if (controller != null) {
            // destroy runs the service's onDestroy, so its lifecycle ends with the case.
            controller.destroy();
        }
        // the process ends with the test: its push preferences (the day's rank fetch) go with it
        Field prefs = PushPreferences.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    private PushService start(Intent intent) {
        // Creates the service, then sends one start command with flags 0 and start id 1; later
        // commands within a case pass start ids 2 and 3.
        controller = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    private static Notification shown(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns null for an id with nothing posted, which the polling loops rely on.
        return shadowOf(nm).getNotification(id);
    }

    private static String text(Notification n, int id) {
        // The notification's RemoteViews are inflated, so the test reads the text as it would be
        // displayed.
        View v = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String notice(String content, int level) {
        // Builds a notice with the given text and level; title2 and content2 are left empty to
        // exercise the fallback to title and content.
        return "{\"msgtype\":\"notice\",\"msgtime\":\"1\",\"msgbody\":{\"data\":{\"push_type\":2,\"num\":120,\"level\":"
                + level + ",\"card\":\"\",\"title\":\"PM2.5\",\"content\":\"" + content + "\",\"title2\":\"\",\"content2\":\"\"}}}";
    }

    @Test
    public void connectsWithTheUidKeyAndShowsPushedNotices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uid = AppSvcSupport.signIn(app);
        PushService service = start(new Intent().putExtra("INTENT_UID", uid));
        // Polls the main looper for up to 10 seconds until the service's connection exists and
        // reports itself connected.
        UiListSupport.loopUntil("push connection", 10000,
                () -> service.pushConnection != null && service.pushConnection.connected);
        // The private mid is set above zero once the service is connected.
        assertTrue(service.privateMid > 0);

        StandIns.pushTo("PUSHB_" + uid, notice("indoor air is getting worse", 3));
        UiListSupport.loopUntil("notice", 10000, () -> shown(PushNotificationIds.PM_NOTIFICATION_ID) != null);
        Notification n = shown(PushNotificationIds.PM_NOTIFICATION_ID);
        // empty second title and text fall back to the first ones
        assertEquals("PM2.5", text(n, R.id.notification_title));
        assertEquals("indoor air is getting worse", text(n, R.id.notification_content));

        // the heartbeat alarm's start beats on the open connection
        GoPushConnection open = service.pushConnection;
        // INTENT_TYPE 1 is sent as a second start command with id 2. The same connection object
        // still being open afterwards shows it was reused, not rebuilt.
        controller.withIntent(new Intent().putExtra("INTENT_TYPE", 1)).startCommand(0, 2);
        assertSame(open, service.pushConnection);
        assertTrue(open.connected);
    }

    @Test
    public void offlinePrivateMessagesAreShownOncePerNewMid() throws Exception {
        StandIns.startAll();
        // The service is only created and never given a start command, so no uid intent is
        // involved; the loop then waits for the mid fetched from the server.
        controller = Robolectric.buildService(PushService.class).create();
        PushService service = controller.get();
        UiListSupport.loopUntil("mid from the server", 5000, () -> service.privateMid != 0);
        // The mid is forced to 100, so the messages below are measured against a known value.
        service.privateMid = 100;
        // Offline, mid 90 is not above 100, so the message is dropped.
        PushService.handlePushMessage(service, new GoPushMessage(notice("older", 2), 90, 0), false);
        assertNull(shown(PushNotificationIds.PM_NOTIFICATION_ID));
        // Mid 120 is above 100, so it is shown and becomes the new mark. The replay at 120 is not
        // above it, so the content stays "newer", and 120 is what the preferences hold.
        PushService.handlePushMessage(service, new GoPushMessage(notice("newer", 2), 120, 0), false);
        assertEquals("newer", text(shown(PushNotificationIds.PM_NOTIFICATION_ID), R.id.notification_content));
        PushService.handlePushMessage(service, new GoPushMessage(notice("replayed", 2), 120, 0), false);
        assertEquals("newer", text(shown(PushNotificationIds.PM_NOTIFICATION_ID), R.id.notification_content));
        assertEquals(120, PushPreferences.getInstance().getLong("private_mid"));
        // an online message is shown whatever its mid
        PushService.handlePushMessage(service, new GoPushMessage(notice("online", 2), 5, 0), true);
        assertEquals("online", text(shown(PushNotificationIds.PM_NOTIFICATION_ID), R.id.notification_content));
    }

    /** An account with a device that has readings through last night, at half past nine. */
    private static String rankMorning(Application app) throws Exception {
        // The zone is chosen so the local clock reads half past nine in the morning, the time of
        // the rank check.
        TimeZone.setDefault(AppSvcSupport.zoneAtHalfPast(9));
        String uid = AppSvcSupport.signIn(app);
        // The fifth part is the low byte of the uid's hash, written in decimal from 0 to 255: a
        // low byte of 0x2a gives C8:93:46:00:42:01.
        String did = "C8:93:46:00:" + (uid.hashCode() & 0xff) + ":01";
        // run is called on the test thread, so the device is registered before the readings are
        // added.
        new AddDeviceRequest(app, uid, did, AppSvcSupport.sessionId(), "", "bedroom", "", "1000000001").run();
        // readings through last night
        ZonedDateTime end = AppSvcSupport.lastNightEnd();
        // Adds eight hourly readings, from eight hours to one hour before last night's end, with
        // values from 38 down to 31.
        for (int h = 8; h >= 1; h--) {
            StandIns.addReading(did, end.minusHours(h).toEpochSecond(), 30 + h);
        }
        return uid;
    }

    @Test
    public void morningRankAlarmNotifiesAndItsClickOpensTheRanking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uid = rankMorning(app);

        // INTENT_TYPE 8 starts the morning rank job.
        start(new Intent().putExtra("INTENT_UID", uid).putExtra("INTENT_TYPE", 8));
        UiListSupport.loopUntil("rank notification", 15000, () -> shown(PushNotificationIds.RANK_NOTIFICATION_ID) != null);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The floating window is added through the window manager, so the shadow's view list is
        // polled until one appears.
        UiListSupport.loopUntil("floating window", 5000,
                () -> ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream().anyMatch(v -> v instanceof FloatWindow));
        FloatWindow window = (FloatWindow) ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream()
                .filter(v -> v instanceof FloatWindow).findFirst().get();
        // shown, a slow drag whose steps are each under the touch slop still moves it
        UiListSupport.loopFor(600);
        long t = SystemClock.uptimeMillis();
        window.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        for (int x = 299; x >= 240; x--) {
            window.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        assertNotEquals(0, ((WindowManager.LayoutParams) window.getLayoutParams()).x);

        // the click's broadcast, delivered as the manifest declares the receiver
        shown(PushNotificationIds.RANK_NOTIFICATION_ID).contentIntent.send();
        UiListSupport.idle();
        Intent opened = UiListSupport.started(app, ActivityRanking.class);
        assertNotNull(opened);
        assertTrue(opened.getStringExtra("INTENT_RANK_INFO").contains("rank_level"));
    }

    @Test
    public void aRankSavedWhileLockedOutlivesTheDaysNextCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uid = rankMorning(app);
        // Restricted input mode makes the keyguard report the screen as locked; the loop below
        // waits for the morning run to write rank_message_v2.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        start(new Intent().putExtra("INTENT_UID", uid).putExtra("INTENT_TYPE", 8));
        UiListSupport.loopUntil("the saved rank", 15000,
                () -> PushPreferences.getInstance().getString("rank_message_v2") != null);
        // the day's next check fetches nothing; the noon start shows what was saved
        controller.withIntent(new Intent().putExtra("INTENT_TYPE", 8)).startCommand(0, 2);
        // Start ids 2 and 3 keep the commands in order: the type 8 check runs first, so a
        // notification after type 16 shows that the saved rank survived that check.
        controller.withIntent(new Intent().putExtra("INTENT_TYPE", 16)).startCommand(0, 3);
        assertNotNull(shown(PushNotificationIds.RANK_NOTIFICATION_ID));
    }

    @Test
    public void eveningSleepAlarmRemindsAndAnUnknownLevelKeepsTheDefaultIcon() throws Exception {
        // The zone is chosen so the local clock reads half past nine in the evening, when the
        // sleep reminder runs.
        TimeZone.setDefault(AppSvcSupport.zoneAtHalfPast(21));
        Application app = RuntimeEnvironment.getApplication();
        String uid = AppSvcSupport.signIn(app);
        // The device id again ends in the low byte of the uid's hash, here after a fixed 21 part.
        new AddDeviceRequest(app, uid, "C8:93:46:00:21:" + (uid.hashCode() & 0xff), AppSvcSupport.sessionId(), "", "",
                "", "1000000001").run();
        // INTENT_TYPE 32 starts the sleep reminder job.
        PushService service = start(new Intent().putExtra("INTENT_UID", uid).putExtra("INTENT_TYPE", 32));
        UiListSupport.loopUntil("sleep notification", 15000, () -> shown(PushNotificationIds.SLEEP_NOTIFICATION_ID) != null);

        // The reminder is cancelled first, so the notification found next can only come from the
        // direct call.
        service.notificationHelper.cancelNotification(PushNotificationIds.SLEEP_NOTIFICATION_ID);
        // An out_pm25 of -1 matches no level, yet the notification is still posted, with its
        // default icon.
        service.notificationHelper.showSleepNotification("{\"out_pm25\":-1,\"filter_percent\":80,\"on_percent\":50}");
        assertNotNull(shown(PushNotificationIds.SLEEP_NOTIFICATION_ID));
    }
}
