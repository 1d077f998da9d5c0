/*
 * Checks the application's installed CrashHandler. It seeds four old crash logs at known ages,
 * feeds an uncaught exception to the handler with the chained default handler replaced by a no-op,
 * and then inspects the log directory. It also runs the CrashReportService that the handler
 * started and polls StandIns until a new report arrives with a valid checksum and the
 * application's product id.
 */
package com.velberia.airpurifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cm.base.crash.CrashHandler;
import com.cm.base.crash.CrashReportService;
import com.velberia.airpurifier.citylist.AppCrashConfig;
import com.velberia.airpurifier.activity.UiListSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** An uncaught exception leaves a crash log (the three newest older ones kept) and a report at the crash server. */
@RunWith(RobolectricTestRunner.class)
public class AppSvcCrashTest {

    @Test
    public void uncaughtExceptionIsLoggedAndReported() throws Exception {
        StandIns.startAll();
        Application app = RuntimeEnvironment.getApplication();
        // the handler the application installed, with the application's crash settings
        CrashHandler installed = CrashHandler.getInstance();
        assertTrue(installed.config instanceof AppCrashConfig);
        File dir = new File(CrashHandler.getLogDir());
        dir.mkdirs();
        // The files are modified 9, 8, 7 and 6 minutes ago, so crash_old_1 is the oldest and the
        // one pruning must drop.
        for (int i = 1; i <= 4; i++) {
            File old = new File(dir, "crash_old_" + i + ".txt");
            Files.write(old.toPath(), new byte[]{'x'});
            old.setLastModified(System.currentTimeMillis() - (10 - i) * 60_000L);
        }
        int reportsBefore = StandIns.crashReports().size();
        Thread.UncaughtExceptionHandler next = CrashHandler.defaultHandler;
        // The chained handler is swapped for a no-op so that handling the crash does not end the
        // test run. The finally block restores it whatever happens.
        CrashHandler.defaultHandler = (t, e) -> { };
        try {
            installed.uncaughtException(Thread.currentThread(), new IllegalStateException("appsvc crash"));
        } finally {
            CrashHandler.defaultHandler = next;
        }

        List<String> names = Arrays.asList(dir.list((d, n) -> n.startsWith("crash_")));
        // The count of 4 means the new log plus the three newest old ones.
        assertEquals(4, names.size());
        assertFalse(names.contains("crash_old_1.txt"));
        assertTrue(names.stream().anyMatch(n -> n.startsWith("crash_" + CrashHandler.appVersion)));

        // The handler may start other services first, so the queue is skipped until the
        // CrashReportService Intent appears.
        Intent report = shadowOf(app).getNextStartedService();
        while (report != null && !CrashReportService.class.getName().equals(report.getComponent().getClassName())) {
            report = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(CrashReportService.class, report).create().startCommand(0, 1);
        // The report is sent in the background, so this polls for up to 10 s. A failed read of the
        // reports counts as not yet.
        UiListSupport.loopUntil("crash report", 10000, () -> {
            try {
                return StandIns.crashReports().size() > reportsBefore;
            } catch (Exception e) {
                return false;
            }
        });
        Map<String, Object> last = StandIns.crashReports().get(StandIns.crashReports().size() - 1);
        assertEquals(Boolean.TRUE, last.get("checksum_ok"));
        assertEquals("7", ((Map<?, ?>) last.get("params")).get("prod_id"));
    }
}
