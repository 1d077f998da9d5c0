/*
 * Drives one Robolectric application start from end to end. It first checks the singletons and the
 * service that the start leaves behind, then signs a new account in through AppSvcSupport and
 * waits for the app's signal carrying the session id. Last, it runs the city list download
 * directly and reads the file it wrote. Signals are collected by a listener added before sign-in,
 * so none sent during the requests is missed.
 */
package com.velberia.airpurifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.activity.UiListSupport;
import com.velberia.airpurifier.citylist.CityCodeManager;
import com.velberia.airpurifier.citylist.RankInfoManager;
import com.velberia.airpurifier.citylist.WeatherManager;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.task.AllCityCodeTask;
import com.xxx.framework.signal.Signal;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application start in the main process, the login requests and the city list download. */
@RunWith(RobolectricTestRunner.class)
public class AppSvcStartTest {

    @Test
    public void startSignsInAndStoresTheCityList() throws Exception {
        AirPurifierApp app = (AirPurifierApp) RuntimeEnvironment.getApplication();
        assertSame(app, AirPurifierApp.getInstance());
        assertNotNull(WeatherManager.instance);
        assertNotNull(CityCodeManager.instance);
        assertNotNull(RankInfoManager.getInstance());
        assertEquals(AirPurifierService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // CopyOnWriteArrayList lets loopUntil stream the list while the listener appends to it,
        // without a ConcurrentModificationException.
        List<Signal> signals = new CopyOnWriteArrayList<>();
        app.addListener(signals::add);
        String uid = AppSvcSupport.signIn(app);
        // The condition is polled for up to 5000 ms; the signal with code 10005 must then report
        // ret 0 and the same token that UserSettingsHolder holds.
        UiListSupport.loopUntil("session id", 5000, () -> signals.stream().anyMatch(s -> s.code == 10005));
        Signal sid = signals.stream().filter(s -> s.code == 10005).findFirst().get();
        assertEquals(0, sid.message.getInt("ret"));
        assertEquals(AppSvcSupport.sessionId(), sid.message.getString("sessionId"));
        assertEquals(uid, SettingsStore.getInstance().getString("accountName", null));

        // Called directly rather than handed to an executor, and the file is read right after. It
        // holds provinces, each holding cities, each holding counties whose entries carry a
        // non-empty cc field; only the first key at each level is checked.
        new AllCityCodeTask(app, "").run();
        File file = new File(app.getFilesDir(), "all_city_code.dat");
        JSONObject provinces = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        JSONObject cities = provinces.getJSONObject(provinces.keys().next());
        JSONObject counties = cities.getJSONObject(cities.keys().next());
        assertFalse(counties.getJSONObject(counties.keys().next()).getString("cc").isEmpty());
        assertNotNull(SettingsStore.getInstance().getString("all_citycode_version", null));
        UiListSupport.loopUntil("city list signal", 5000, () -> signals.stream().anyMatch(s -> s.code == 10020));
    }
}
