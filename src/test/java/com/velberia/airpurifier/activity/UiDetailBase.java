/*
 * Base class for the detail-screen tests. Before each test it signs in an account and clears
 * shared static state; after each test it tears down every screen it opened, every device and the
 * LAN server. device builds the usual starting point in a fixed order: a PurifierStandIn on a
 * fresh local address, a bind at the cloud, a LAN-and-cloud refresh, then a connection and
 * selection in DeviceManager. The other helpers open screens through Robolectric controllers, run
 * the main loop until a condition holds, and tap views, menu rows and dialog buttons. Each tap
 * helper idles afterwards so its effects are visible to the next assertion.
 */
package com.velberia.airpurifier.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbemex.device.Device;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.device.core.GalbemexDevice;
import com.velberia.airpurifier.AppSvcSupport;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.device.AddDeviceRequest;
import com.xxx.framework.activity.BaseActivity;
import com.xxx.framework.share.wechat.WechatContextHolder;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.device.PurifierDevice;
import standin.device.PurifierStandIn;
import standin.device.StatusLayout;

/** The phone's part for the detail tests: the stand-ins, an account, a purifier on the LAN bound to it. */
public abstract class UiDetailBase {
    protected Application app;
    protected String uid;
    protected String sid;
    /**
     * lan and stand are set by device; closeAll stops lan only when the test created one.
     */
    protected PurifierStandIn lan;
    protected PurifierDevice stand;
    /**
     * Every controller from open, in opening order, so closeAll can pause, stop and destroy each
     * one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Static, so it keeps counting across all tests in the JVM and each call to device gets a
     * different host offset.
     */
    private static int devices;
    /** The controller of the screen opened last. */
    protected ActivityController<?> controller;

    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the launcher opens the gate before any other screen
        BaseActivity.launchAllowed = true;
        // uid and sid identify the signed-in account and are passed to every cloud request, both
        // in bind and in the tests.
        uid = AppSvcSupport.signIn(app);
        sid = UserSettingsHolder.DEFAULT.getSessionToken();
        // Clears the DeviceManager singleton so devices found by an earlier test are not carried
        // over.
        DeviceManager.instance = null;
        // the WeChat API made by an earlier test holds that test's screen
        WechatContextHolder.getInstance().api = null;
    }

    @After
    public void closeAll() {
        for (ActivityController<?> c : started) {
            // Screens are closed first, so none of them is still showing a device when the next
            // loop disconnects it.
            c.pause().stop().destroy();
        }
        for (Device d : DeviceManager.getDeviceList()) {
            d.disconnect();
        }
        if (lan != null) {
            lan.stop();
        }
        // Runs whatever the teardown posted to the main loop before the next test starts.
        UiListSupport.idle();
    }

    /** A purifier of this product on the LAN, bound to the account, found by a refresh, connected and current. */
    protected GalbemexDevice device(int productId) throws Exception {
        return device(productId, "");
    }

    /** The same, with a password (hex) set at the device that the app does not know. */
    protected GalbemexDevice device(int productId, String password) throws Exception {
        lan = new PurifierStandIn();
        // a fresh address, so its id (from its mac) is new to a cloud stand-in that outlives this run
        int host = 100 + (int) ((ProcessHandle.current().pid() * 7 + devices++) % 150);
        stand = lan.addDevice("127.0.0." + host, productId, StatusLayout.forProduct(productId));
        // Set before start, so the device holds the password from its first session.
        stand.password = password;
        lan.start();
        bind(stand.mac, productId);
        // The refresh must follow the bind, so the device is listed when getDevice looks it up by
        // its mac.
        refresh();
        final GalbemexDevice d = (GalbemexDevice) DeviceManager.getDevice(stand.mac);
        d.connect();
        // With no password the session must become ready; with one, the wait is for a connected
        // but unauthorized device instead. Either way it gives up after 10 seconds.
        UiListSupport.loopUntil("the device session", 10000,
                () -> d.isConnected() && (password.isEmpty() ? d.isReady() : !d.isAuthorized()));
        // Selecting the device makes it the current one for screens that are opened with no pid or
        // intent.
        DeviceManager.select(d);
        return d;
    }

    /** The account adds the device at the cloud. */
    protected void bind(String did, int productId) {
        // Every bound device gets the same name, which the 3M test reads back as the screen title.
        new AddDeviceRequest(app, uid, did, sid, null, "卧室", null, String.valueOf(productId)).run();
    }

    /** A device-list refresh: the LAN scan, then the account's list. */
    protected static void refresh() throws InterruptedException {
        // A one-element array, because the lambda can only capture effectively final locals but
        // must still set the flag.
        final boolean[] done = new boolean[1];
        Handler h = new Handler(Looper.getMainLooper(), m -> {
            // The |= keeps the flag set once a message with what equal to 6 arrives, so later
            // messages cannot clear it.
            done[0] |= m.what == 6;
            return true;
        });
        DeviceManager.scanDevices(h).startScan();
        // The main loop must run for the handler to receive its messages; the refresh fails after
        // 20 seconds.
        UiListSupport.loopUntil("the device refresh", 20000, () -> done[0]);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type,
                intent == null ? new Intent(app, type) : intent).setup();
        started.add(c);
        controller = c;
        UiListSupport.idle();
        return c.get();
    }

    protected static void until(String what, BooleanSupplier condition) throws InterruptedException {
        UiListSupport.loopUntil(what, 10000, condition);
    }

    /** Runs the main loop for a while, then draws a frame of the screen (which moves scroll animations on). */
    protected static void frame(Activity a, long ms) throws InterruptedException {
        UiListSupport.loopFor(ms);
        View root = a.getWindow().getDecorView();
        // Math.max keeps both sizes at least 1, because Bitmap.createBitmap rejects a zero size
        // when the view has not been laid out.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888)));
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        UiListSupport.idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Picks a row of a popup menu. */
    protected static void menu(PopupWindow popup, int position) {
        ListView list = (ListView) popup.getContentView().findViewById(com.galbemex.universal.R.id.lvMenu);
        // The position is also passed as the row id, and no row view is given.
        list.performItemClick(null, position, position);
        UiListSupport.idle();
    }

    /** These apps are on the phone. */
    protected void installed(String... packages) {
        for (String name : packages) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = name;
            // Registering the package through the package manager shadow makes it visible to the
            // app's package lookups.
            shadowOf(app.getPackageManager()).installPackage(p);
        }
    }

    /** Taps the button of the latest dialog that shows this label. */
    protected static void dialogButton(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        button(dialog.getWindow().getDecorView(), label).performClick();
        UiListSupport.idle();
    }

    private static View button(View root, String label) {
        // contentEquals compares the label with the button's CharSequence text without converting
        // it to a String.
        if (root instanceof Button && label.contentEquals(((Button) root).getText())) {
            return root;
        }
        // Depth-first over the view tree, and the first matching button wins; null means no button
        // has the label, and dialogButton then fails with a NullPointerException.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = button(((ViewGroup) root).getChildAt(i), label);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The next activity the app started, skipping none. */
    protected Intent next() {
        // Robolectric removes each intent from its queue as it is returned, so every call yields
        // the following start.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The app starts this screen (other starts before it are passed over). */
    protected Intent started(Class<?> screen) {
        return UiListSupport.started(app, screen);
    }
}
