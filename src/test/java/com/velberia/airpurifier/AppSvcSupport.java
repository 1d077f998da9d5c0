/*
 * Shared sign-in and clock helpers for the appsvc tests: signIn brings up StandIns and the phone's
 * network before login, and login chains the two account requests through SettingsStore.
 */
package com.velberia.airpurifier;

import android.app.Application;
import android.content.Context;

import com.galbemex.device.core.SettingsStore;
import com.velberia.airpurifier.activity.UiListSupport;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.account.SessionIdRequest;
import com.velberia.airpurifier.net.account.UidRequest;

import java.time.ZoneId;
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
        return login(app);
    }

    /** Signs in a new account at the cloud stand-in, as the launcher does; returns its uid. */
    public static String login(Context app) {
        new UidRequest(app).run();
        // UidRequest must run first: the session request is given the uid that it stored under
        // accountPassport, for both of its account arguments.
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
        // Minutes from UTC now to hour:30, folded into 0..1439 and then into -600..840 so the
        // offset stays a real zone offset. For example, hour 8 at 05:10 UTC gives 200, so +03:20;
        // hour 0 at 08:00 UTC gives 990, then -450, so -07:30.
        int minutes = Math.floorMod(hour * 60 + 30 - (utc.getHour() * 60 + utc.getMinute()), 24 * 60);
        if (minutes > 14 * 60) {
            minutes -= 24 * 60;
        }
        return TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60));
    }

    /** The end of last night: the cloud counts nights in Asia/Shanghai, ending 07:00. */
    public static ZonedDateTime lastNightEnd() {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Shanghai"));
        ZonedDateTime end = now.toLocalDate().atTime(7, 0).atZone(now.getZone());
        // At 05:00 Shanghai time last night ended yesterday at 07:00; at 09:00 it ended today at
        // 07:00.
        if (now.isBefore(end)) {
            end = end.minusDays(1);
        }
        return end;
    }
}
