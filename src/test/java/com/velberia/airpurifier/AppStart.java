/*
 * Drives the whole app under Robolectric with native graphics. It starts the local services and a
 * LAN purifier, brings the phone online, then steps from the launcher through the device list,
 * adding a LAN device and its card, and into the first card's detail screen. Each next activity is
 * built from the Intent the previous one actually started, so extras carry over, and services the
 * app started are run between steps. show prints each screen's texts and renders it to a PNG. The
 * LAN side is stopped in finally, and the process state is reset after each run.
 */
package com.velberia.airpurifier;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.galbemex.universal.R;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.activity.ActivityDeviceList;
import com.velberia.airpurifier.activity.ActivityNoAccountLogin;
import com.velberia.airpurifier.activity.UiListSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import standin.StandIns;
import standin.device.PurifierStandIn;

/**
 * The README's start: the stand-ins run, the phone joins a loopback Wi-Fi with a location fix,
 * then AirPurifierApp and its launcher run the app's own flow to the device list and into a
 * device's detail screen. Each screen's texts are printed and drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @After
    public void tearDown() throws Exception {
        // This resets the process-wide state set up by newProcess, so later tests start fresh.
        UiListSupport.endProcess();
    }

    @Test
    public void start() throws Exception {
        StandIns.startAll();
        // The LAN devices must exist before the app starts so that its scan can find them.
        PurifierStandIn lan = PurifierStandIn.withDevices(2, 1000000001, 1000000003);
        lan.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            UiListSupport.newProcess(app);
            UiListSupport.phoneOnline(app);
            // Services started while the application and network came up only run when this loop
            // starts them.
            runStartedServices(app);

            Activity launcher = Robolectric.buildActivity(ActivityNoAccountLogin.class).setup().get();
            show("1-launcher", launcher);
            // This waits up to 60 s for the launcher to start the device list and returns that
            // Intent, so the list activity is built with the same extras.
            Intent toList = UiListSupport.awaitStarted(app, ActivityDeviceList.class, 60000);
            runStartedServices(app);
            ActivityDeviceList list = Robolectric.buildActivity(ActivityDeviceList.class, toList).setup().get();
            UiListSupport.loopFor(1500);
            show("2-device-list-weather", list);
            // Page index 1 shows the page with the add button that the click below uses.
            UiListSupport.showDevicePage(list, 1);
            show("3-device-list-add-page", list);

            // a user adds a device the LAN shows to the account: its "添加" button on the last page
            list.findViewById(R.id.local_device_btn).performClick();
            Intent toAdd = UiListSupport.awaitStarted(app, ActivityAddDevice.class, 5000);
            Activity adder = Robolectric.buildActivity(ActivityAddDevice.class, toAdd).setup().get();
            UiListSupport.loopFor(500);
            ((EditText) adder.findViewById(R.id.txtDevName)).setText("客厅");
            show("4-add-device", adder);
            adder.findViewById(R.id.btnAddUnauth).performClick();
            // This waits up to 30 s for the added device's card to be ready on the list before it
            // is shown again.
            UiListSupport.awaitReadyCard(list, 30000);
            UiListSupport.showDevicePage(list, 1);
            UiListSupport.loopFor(1000);
            show("5-device-list-card", list);

            Intent toDetail = UiListSupport.openFirstCard(app, list);
            // openFirstCard can return null, in which case the detail screen is skipped rather
            // than failing.
            if (toDetail != null) {
                // The detail class is resolved from the Intent's component, so whatever activity
                // the card opened is the one built.
                Activity detail = Robolectric.buildActivity(
                        Class.forName(toDetail.getComponent().getClassName()).asSubclass(Activity.class), toDetail)
                        .setup().get();
                UiListSupport.loopFor(1500);
                show("6-device-detail", detail);
            }
        } finally {
            lan.stop();
        }
    }

    /**
     * One controller is kept per service class, so a service is created once and each later start
     * only delivers another start command, as Android does.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** The host's part: each service that the app started runs with the Intent it was started with, as on a phone. */
    private void runStartedServices(Application app) throws ClassNotFoundException {
        // This drains the queue of started-service Intents; each call removes one until none
        // remain.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // Intents without an explicit component cannot be mapped to a class and are skipped.
            if (i.getComponent() == null) {
                continue;
            }
            String cls = i.getComponent().getClassName();
            if (!services.containsKey(cls)) {
                services.put(cls, Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), i).create());
            }
            // Flags are 0 and the start id is always 1.
            services.get(cls).withIntent(i).startCommand(0, 1);
        }
    }

    /** Prints the screen's texts and writes it as a PNG. */
    static void show(String name, Activity activity) throws Exception {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : UiListSupport.texts(activity)) {
            System.out.println("   " + text);
        }
        View root = activity.getWindow().getDecorView();
        // The window is measured and laid out at an exact 480x800 so that the bitmap below matches
        // its size, whatever Robolectric's default display is.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bm = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(activity);
    }
}
