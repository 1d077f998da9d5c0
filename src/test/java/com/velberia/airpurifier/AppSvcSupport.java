package com.velberia.airpurifier;

import android.app.Application;

import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.activity.UiListSupport;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.account.SessionIdRequest;
import com.velberia.airpurifier.net.account.UidRequest;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import standin.StandIns;

/** The appsvc tests' shared steps: stand-ins up, phone online, an account at the cloud stand-in. */
public final class AppSvcSupport {

    /** Starts the stand-ins, puts the phone online and signs in a new account; returns its uid. */
    public static String signIn(Application app) throws Exception {
        StandIns.startAll();
        UiListSupport.phoneOnline(app);
        new UidRequest(app).run();
        String uid = SettingsStore.getInstance().getString("accountPassport", null);
        new SessionIdRequest(app, uid, uid).run();
        return uid;
    }

    public static String sessionId() {
        return UserSettingsHolder.DEFAULT.getSessionToken();
    }

    /** A fixed-offset zone whose local time now is about hour:30, so the app's clock windows can be met. */
    public static TimeZone zoneAtHalfPast(int hour) {
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        int minutes = Math.floorMod(hour * 60 + 30 - (utc.getHour() * 60 + utc.getMinute()), 24 * 60);
        if (minutes > 14 * 60) {
            minutes -= 24 * 60;
        }
        return TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60));
    }
}
