/*
 * Starts the launcher activity under Robolectric and waits for it to hand over to the device list.
 * The first start has to sign in, save a uid and a session, write the city code file and load its
 * map, and pass on the app version bundle. A later start, with the uid already stored, keeps that
 * uid. Offline, the launcher shows its retry layout instead of loading, and retry goes on once
 * Wi-Fi is back.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.galbemex.device.core.SettingsStore;
import com.galbemex.universal.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.model.UserSettingsHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;


/** The launcher's first and later start, and the retry layout while the network is down. */
public class UiListStartTest extends UiListBase {

    @Test
    public void firstAndLaterStartReachTheDeviceList() throws Exception {
        // setup runs the activity through create, start and resume.
        ActivityController<ActivityNoAccountLogin> first = Robolectric.buildActivity(ActivityNoAccountLogin.class).setup();
        // Waits up to 30 seconds for the device list activity to start, and returns the intent
        // that started it.
        Intent list = UiListSupport.awaitStarted(app, ActivityDeviceList.class, 30000);
        assertTrue(first.get().isFinishing());
        // the system ends a finished launcher, so it takes no part in the next start's signals
        first.pause().stop().destroy();
        // The uid is stored under the accountPassport key; an empty value means none was saved.
        String uid = SettingsStore.getInstance().getString("accountPassport", "");
        assertFalse("no uid from getUid", TextUtils.isEmpty(uid));
        assertFalse("no session from getSid", TextUtils.isEmpty(UserSettingsHolder.DEFAULT.getSessionToken()));
        assertTrue(new File(app.getFilesDir(), "all_city_code.dat").exists());
        assertFalse(AirPurifierApp.getCityCodeMap().isEmpty());
        assertNotNull(list.getBundleExtra("app_version"));

        // The uid from the first start is written back as the account, so the second launch runs
        // as a returning user.
        UserSettingsHolder.DEFAULT.setAccount(uid, null, null);
        ActivityController<ActivityNoAccountLogin> later = Robolectric.buildActivity(ActivityNoAccountLogin.class).setup();
        UiListSupport.awaitStarted(app, ActivityDeviceList.class, 30000);
        later.pause().stop().destroy();
        assertEquals("a later start keeps its uid", uid, SettingsStore.getInstance().getString("accountPassport", ""));
        assertFalse(TextUtils.isEmpty(UserSettingsHolder.DEFAULT.getSessionToken()));
    }

    @Test
    public void offlineShowsRetryAndRetryGoesOnOnceOnline() throws Exception {
        // Wi-Fi is turned off before setup, so the launcher's first network check fails.
        UiListSupport.wifiState(app, false);
        ActivityNoAccountLogin launcher = Robolectric.buildActivity(ActivityNoAccountLogin.class).setup().get();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.lyt_offline_message).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.lyt_loading).getVisibility());

        UiListSupport.wifiState(app, true);
        launcher.findViewById(R.id.btnRetry).performClick();
        // Once online, retry swaps the message for the loading layout and then leads on to the
        // device list.
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.lyt_loading).getVisibility());
        UiListSupport.awaitStarted(app, ActivityDeviceList.class, 30000);
    }
}
