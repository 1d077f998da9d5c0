/*
 * Robolectric tests of AirPurifierService's location, city upload and Wi-Fi work. Each test signs
 * in through AppSvcSupport and creates the service. It then loops the main thread until
 * SettingsStore values, WeatherManager or the service's uploadTimer show the expected outcome, and
 * destroys the service in finally. resetCity clears the stored upload flag, city code and update
 * time so the lookup and upload run again.
 */
package com.velberia.airpurifier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.AppSvcSupport;
import com.velberia.airpurifier.activity.UiListSupport;
import com.velberia.airpurifier.citylist.WeatherManager;
import com.xxx.framework.signal.Signal;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.PurifierDevice;
import standin.device.PurifierStandIn;
import standin.device.StatusLayout;
import standin.weather.WeatherStandIn;

/** A location fix leads to the city, its weather and the city upload, retried until it succeeds. */
@RunWith(RobolectricTestRunner.class)
public class AppSvcLocationTest {

    private static void resetCity() {
        SettingsStore.getInstance().putBoolean("location_upload_success", false);
        SettingsStore.getInstance().putString("location_cc", "");
        // The update time is removed outright rather than overwritten, so the store holds no value
        // for that key.
        SettingsStore.getInstance().prefs.edit().remove("last_citycode_update_time_long").commit();
    }

    @Test
    public void fixGivesCityWeatherAndUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSvcSupport.signIn(app);
        resetCity();
        // create runs onCreate only and sends no start command.
        AirPurifierService service = Robolectric.buildService(AirPurifierService.class).create().get();
        try {
            UiListSupport.loopUntil("city upload", 20000,
                    () -> SettingsStore.getInstance().getBoolean("location_upload_success", false));
            String cc = SettingsStore.getInstance().getString("location_cc", "");
            // the stand-in's city nearest to the phone's fix (Beijing, shifted to GCJ-02 on the way)
            assertEquals(new WeatherStandIn().nearest(39.9042, 116.4074).cc, cc);
            // Weather is polled for the same code the upload stored.
            UiListSupport.loopUntil("weather", 10000, () -> WeatherManager.instance.getWeather(cc) != null);
            assertNotNull(WeatherManager.instance.getWeather(cc).forecasts);
            // A null uploadTimer after a successful upload shows that retries stopped.
            UiListSupport.loopUntil("retries to end", 5000, () -> service.uploadTimer == null);
        } finally {
            service.onDestroy();
        }
    }

    @Test
    public void refusedUploadKeepsRetrying() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSvcSupport.signIn(app);
        resetCity();
        // An unknown passport gets the upload refused; the listener keeps only signals with code
        // 1002 and the upload task's class name.
        SettingsStore.getInstance().putString("accountPassport", "no-such-user");
        List<Signal> ends = new CopyOnWriteArrayList<>();
        ((com.xxx.framework.BaseApplication) app).addListener(s -> {
            if (s.code == 1002 && CityCodeUploadTask.class.getName().equals(s.name)) {
                ends.add(s);
            }
        });
        AirPurifierService service = Robolectric.buildService(AirPurifierService.class).create().get();
        try {
            UiListSupport.loopUntil("upload answer", 20000, () -> !ends.isEmpty());
            // The default is true here, so the assertion passes only if false was actually stored.
            assertFalse(SettingsStore.getInstance().getBoolean("location_upload_success", true));
            // The timer left in place after the refusal is the pending retry.
            assertNotNull(service.uploadTimer);
        } finally {
            service.onDestroy();
        }
    }

    /** With "ai_switch" devices set, Wi-Fi up starts a local scan that powers them on. */
    @Test
    public void wifiUpPowersOnAutoStartDevices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSvcSupport.signIn(app);
        PurifierStandIn lan = new PurifierStandIn();
        PurifierDevice device = lan.addDevice("127.0.0.77", 1000000001, StatusLayout.forProduct(1000000001));
        device.set(6, 0);
        lan.start();
        AirPurifierService service = Robolectric.buildService(AirPurifierService.class).create().get();
        try {
            // ai_switch is set after the service is created and before onConnected, holding the
            // device's mac; the loop then waits for the device to report power 1.
            SettingsStore.getInstance().putStringSet("ai_switch", Collections.singleton(device.mac));
            service.onConnected();
            UiListSupport.loopUntil("auto power on", 20000, () -> device.power() == 1);
        } finally {
            // Removed in finally so the set does not carry over to later tests that share the
            // preferences.
            SettingsStore.getInstance().prefs.edit().remove("ai_switch").commit();
            service.onDestroy();
            lan.stop();
        }
    }
}
