/*
 * Static helpers for Robolectric UI tests that make the emulated phone look online and drive the
 * main looper. phoneOnline sets the probe address property and grants permissions. It also sets an
 * IMEI, a network location fix and a Wi-Fi connection on loopback, then broadcasts a disconnect
 * followed by a connect. newProcess and endProcess clear the process-wide statics
 * (DeviceManager.instance, the NetWorkHelper receiver and SettingsStore's instance), because these
 * outlive each test's Application. loopUntil is the core wait: it idles the main looper, checks a
 * condition and advances the looper clock by the real time that passed, and loopFor, awaitStarted,
 * bind and awaitReadyCard are all built on it.
 */
package com.velberia.airpurifier.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbemex.device.UdpBroadcastRunnable;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.AddDeviceRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;
import com.velberia.airpurifier.view.custom.DeviceCardController;
import com.velberia.airpurifier.view.viewflow.ViewFlow;
import com.xxx.framework.network.NetWorkHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The phone's part for the uilist tests and the start: Wi-Fi on loopback, a location fix, a
 * readable IMEI, and a main loop run in step with real time while the stand-ins answer.
 */
public final class UiListSupport {
    /** Wi-Fi joined on 127.0.0.1/24, as the system reports it: first the state at registration, then the connect. */
    public static void phoneOnline(Application app) throws Exception {
        // Set first, as a JVM-wide system property, so code that reads
        // UdpBroadcastRunnable.PROBE_ADDRESS_PROPERTY sees the loopback address; nothing here
        // clears it, so it stays set for later tests in the same JVM.
        System.setProperty(UdpBroadcastRunnable.PROBE_ADDRESS_PROPERTY, "127.0.0.1");
        // Granted before the IMEI and location are set, so app code that checks these permissions
        // before reading phone state or location is not refused.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A fixed device id, so anything the app derives from the IMEI is the same in every run.
        shadowOf(tm).setDeviceId("860000000000001");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setAccuracy(30);
        // Stamped with the current wall time, so the fix reads as fresh rather than as one from
        // the epoch.
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The same fix is both the last known location and a live update, so the app gets it
        // whether it calls getLastKnownLocation or waits on a network-provider listener.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(lm).simulateLocation(fix);

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // setInetAddress makes getIpAddress return the loopback address as an int, which the DHCP
        // info below copies.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // The SSID carries literal quotes, the form WifiManager uses to report a UTF-8 SSID.
        shadowOf(wifi).setSSID("\"loopback\"");
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = wifi.getIpAddress();
        // Mask and gateway are ints in the same byte order that getIpAddress uses.
        dhcp.netmask = 0x00ffffff;
        dhcp.gateway = 0x0200007f;
        // Both this test's WifiManager and the one NetWorkHelper kept from an earlier Application
        // get the same info, because the helper may still read the older manager.
        for (WifiManager wm : wifiManagers(app)) {
            shadowOf(wm).setConnectionInfo(wifi);
            shadowOf(wm).setDhcpInfo(dhcp);
        }
        // Each wifiState call idles the looper, so the disconnect is fully delivered before the
        // connect, and the connect arrives as a change from a disconnected state.
        wifiState(app, false);
        wifiState(app, true);
    }

    /**
     * Robolectric gives each test a new Application in one process, while the app keeps its
     * device list and its network receiver once per process: each test starts from an empty device
     * list, with the receiver registered.
     */
    public static void newProcess(Application app) {
        // Dropping the singleton discards devices held by an earlier test in this process.
        DeviceManager.instance = null;
        networkReceiver(app);
    }

    /** The app's network receiver, registered once per process. */
    static void networkReceiver(Context app) {
        NetWorkHelper helper = NetWorkHelper.getInstance();
        // The null check keeps the receiver from being registered twice within one test;
        // endProcess sets it back to null so the next test registers again on its own Application.
        if (helper.receiver == null) {
            helper.receiver = new NetWorkHelper.NetWorkReceiver(helper);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            // Registered for the same two actions that wifiState broadcasts, so those broadcasts
            // reach NetWorkHelper.
            app.registerReceiver(helper.receiver, filter);
        }
    }

    /**
     * Before Robolectric ends the test's app: the receiver stays with the process, as the app
     * registered it once; the stores that hold this app's settings and devices go with it, so the
     * next test's app opens its own.
     */
    public static void endProcess() throws ReflectiveOperationException {
        // Only the reference is dropped and the receiver is not unregistered, so newProcess builds
        // and registers a new one for the next Application.
        NetWorkHelper.getInstance().receiver = null;
        DeviceManager.instance = null;
        // The field is reached by reflection, so renaming it makes teardown throw
        // NoSuchFieldException instead of silently keeping the old store.
        java.lang.reflect.Field settings = SettingsStore.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
    }

    /** The Wi-Fi link drops (or comes back) and the system says so. */
    public static void wifiState(Application app, boolean connected) {
        // One NetworkInfo of type TYPE_WIFI, marked available, with matching detailed and coarse
        // state, serves as the active network and as the extra of both broadcasts.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        for (ConnectivityManager cm : connectivityManagers(app)) {
            // When disconnected, the active network is null rather than a disconnected
            // NetworkInfo, which is how ConnectivityManager reports having no connection.
            shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
        }
        List<Context> contexts = new ArrayList<>();
        contexts.add(app);
        // the receiver may be on the context of the process's first app
        Context kept = NetWorkHelper.getInstance().context;
        // Skipped when null or when it is this app, so the broadcasts are never sent twice on the
        // same context.
        if (kept != null && kept != app) {
            contexts.add(kept);
        }
        for (Context c : contexts) {
            // Both actions are sent because the receiver is registered for both; the NetworkInfo
            // travels under each action's own extra key.
            c.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            c.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        }
        // Idling delivers the queued broadcasts before returning, so callers can check the new
        // state right away.
        idle();
    }

    /** The managers of this test's application and the ones the app's network helper kept from its start. */
    private static List<WifiManager> wifiManagers(Application app) {
        // The kept manager comes from NetWorkHelper and may be null, or may be the same object as
        // this app's.
        return withKept((WifiManager) app.getSystemService(Context.WIFI_SERVICE), NetWorkHelper.getInstance().wifiManager);
    }

    private static List<ConnectivityManager> connectivityManagers(Application app) {
        return withKept((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE),
                NetWorkHelper.getInstance().connectivityManager);
    }

    /**
     * Returns own first, then kept only if it is non-null and not equal to own; for example, when
     * the helper started under this same app, the list has one entry.
     */
    private static <T> List<T> withKept(T own, T kept) {
        List<T> list = new ArrayList<>();
        list.add(own);
        if (kept != null && !list.contains(kept)) {
            list.add(kept);
        }
        return list;
    }

    /** Runs what is due on the main loop. */
    public static void idle() {
        // Runs only tasks already due at the looper's current clock and does not advance it, so
        // delayed posts wait for the idleFor in loopUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main loop, its clock kept in step with real time, until the condition holds. */
    public static void loopUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        // The looper clock is paused, so each pass moves it forward by the real time measured
        // between passes; the app's postDelayed timers then fire roughly when they would on a
        // phone, while its background threads run in real time.
        long start = System.currentTimeMillis();
        long last = start;
        while (true) {
            // Idling before the first check lets a condition that pending work already satisfies
            // pass without sleeping.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            long now = System.currentTimeMillis();
            // The timeout is checked after the condition, so a condition that turns true on the
            // last pass still succeeds.
            if (now - start > timeoutMs) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            // Advances by the wall time between successive readings, at least 1 ms; for example,
            // with start 1000 and readings 1003 and 1025, the looper moves 3 ms, then 22 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
        }
    }

    /** Runs the main loop in step with real time for a while. */
    public static void loopFor(long ms) throws InterruptedException {
        // The deadline is fixed before looping, and the condition only checks the clock; the
        // timeout error from the ms + 1000 limit is caught, so the wait ends with the looper
        // advanced by about ms.
        long end = System.currentTimeMillis() + ms;
        try {
            loopUntil("", ms + 1000, () -> System.currentTimeMillis() >= end);
        } catch (AssertionError e) {
            // the time is up
        }
    }

    /** Runs the main loop until the app starts the given activity; returns that intent. */
    public static Intent awaitStarted(Application app, Class<?> activity, long timeoutMs) throws InterruptedException {
        // Matches on the component class name, so an intent without a component never matches.
        return awaitStarted(app, "start of " + activity.getSimpleName(), i -> starts(i, activity), timeoutMs);
    }

    /** Runs the main loop until the app starts an activity with an intent that matches; returns that intent. */
    public static Intent awaitStarted(Application app, String what, Predicate<Intent> match, long timeoutMs)
            throws InterruptedException {
        // A one-element array lets the lambda hand the match out, since captured locals must be
        // effectively final.
        final Intent[] found = new Intent[1];
        loopUntil(what, timeoutMs, () -> {
            // getNextStartedActivity removes each intent from the queue, so non-matching starts
            // seen while waiting are consumed and a later started or awaitStarted call will not
            // find them.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Non-null here, since loopUntil returns only after the lambda stored a match and throws
        // on timeout.
        return found[0];
    }

    /** The app has started this screen (other starts before it are passed over). */
    public static Intent started(Application app, Class<?> screen) {
        // Does not run the main loop: only starts already queued are searched, and each one it
        // passes over is removed.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (starts(i, screen)) {
                return i;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static boolean starts(Intent i, Class<?> screen) {
        // Compares the full class name, so a subclass or a same-named class in another package
        // does not count.
        return i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName());
    }

    /** Runs the launcher's flow and opens the device list it leads to. */
    public static ActivityDeviceList toDeviceList(Application app) throws InterruptedException {
        // setup runs create, start, resume and visible; the launcher's flow then goes on through
        // the main loop, which awaitStarted drives for up to 60 s.
        Robolectric.buildActivity(ActivityNoAccountLogin.class).setup();
        Intent intent = awaitStarted(app, ActivityDeviceList.class, 60000);
        // Built from the intent the launcher actually sent, so its extras reach the list as they
        // would in the app.
        ActivityDeviceList list = Robolectric.buildActivity(ActivityDeviceList.class, intent).setup().get();
        idle();
        return list;
    }

    /** Adds a device to the account (cloud addDev), as the add-device page does, and refreshes the list until its card shows. */
    public static DeviceCardController bind(Application app, ActivityDeviceList list, String did, int pid) throws InterruptedException {
        // The room name is a fixed prefix plus the last two characters of did, so did must have at
        // least two characters or substring throws; the request carries the default user's id and
        // session token.
        AirPurifierService.runTask(new AddDeviceRequest(app, UserSettingsHolder.DEFAULT.getUserId(), did,
                UserSettingsHolder.DEFAULT.getSessionToken(), "", "客厅" + did.substring(did.length() - 2), null, String.valueOf(pid)));
        // The one-second loop comes before the signal, so the refresh it triggers can already see
        // the added device.
        loopFor(1000);
        SignalSender.send(app, new Signal(1, "test", null));
        // A card whose device is not yet bound keeps the wait going; if no bound card shows within
        // 30 s, loopUntil fails the test.
        loopUntil("card of " + did, 30000, () -> card(list, did) != null && card(list, did).device.isBound());
        return card(list, did);
    }

    /** Waits for the first card of the list whose device has reported its status. */
    public static DeviceCardController awaitReadyCard(ActivityDeviceList list, long timeoutMs) throws InterruptedException {
        final DeviceCardController[] found = new DeviceCardController[1];
        loopUntil("a card with a status", timeoutMs, () -> {
            // Takes the first controller in addedViews whose device DeviceManager.isReady accepts,
            // so the result follows the order of addedViews, not the adapter's item order.
            for (DeviceCardController c : list.deviceAdapter.addedViews) {
                if (DeviceManager.isReady(c.device)) {
                    found[0] = c;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Brings a page of the device list's flow into view. */
    public static void showDevicePage(ActivityDeviceList list, int page) {
        ((ViewFlow) list.findViewById(R.id.vf_devices)).setSelection(page);
        // Idled after the selection, so layout and work posted by the page change run before the
        // caller inspects it.
        idle();
    }

    /** Taps a view at a point of it, as a finger does. */
    public static void tap(View view, float x, float y) {
        // Both events share the down time t and the up comes 50 ms later, short enough to count as
        // a click rather than a long press.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Dispatched straight to the view, so x and y are in its own frame and parents never see
        // the events.
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** The card of a device in the list, or null. */
    public static DeviceCardController card(ActivityDeviceList list, String did) {
        // Finds the adapter item by device id, then the controller holding that same Device object
        // by identity; addedViews is searched from the end, so the most recently added controller
        // wins when several hold one device.
        for (int i = 0; i < list.deviceAdapter.getCount(); i++) {
            com.galbemex.device.Device d = (com.galbemex.device.Device) list.deviceAdapter.getItem(i);
            if (d.getDeviceId().equals(did)) {
                for (int j = list.deviceAdapter.addedViews.size() - 1; j >= 0; j--) {
                    if (list.deviceAdapter.addedViews.get(j).device == d) {
                        return list.deviceAdapter.addedViews.get(j);
                    }
                }
            }
        }
        return null;
    }

    /** Taps the motor of the first card (its power part); returns the detail screen it opened, or null. */
    public static Intent openFirstCard(Application app, ActivityDeviceList list) throws InterruptedException {
        // An empty adapter returns null without tapping; otherwise the first controller in
        // addedViews is tapped.
        if (list.deviceAdapter.getCount() == 0) {
            return null;
        }
        return openCard(app, list.deviceAdapter.addedViews.get(0));
    }

    /** Taps the motor of a card (its power part); returns the detail screen it opened, or null. */
    public static Intent openCard(Application app, DeviceCardController c) throws InterruptedException {
        // Taps the horizontal middle, 2 px below the top edge; the view must already be laid out,
        // because a width of 0 puts the tap at x = 0.
        tap(c.motorCardView, c.motorCardView.getWidth() / 2f, 2);
        // Gives the click 300 ms of looper time to start the detail screen; every other start
        // found in the queue is consumed.
        loopFor(300);
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().contains("ActivityDeviceDetail_")) {
                return i;
            }
        }
        return null;
    }

    /** The button of a ConfirmDialog with this label. */
    public static View button(android.app.Dialog dialog, String label) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches text that contains the label, ignoring case, so a longer label
        // can match too; the first Button among the hits is returned.
        dialog.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            if (v instanceof android.widget.Button) {
                return v;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Every visible text on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, even when
        // its children are set visible.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Text is trimmed and whitespace-only text is dropped; for example, " 25 " is added as
            // "25".
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are visited depth-first in child order.
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
