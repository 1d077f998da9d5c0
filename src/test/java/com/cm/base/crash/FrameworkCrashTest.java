/*
 * Seeds four older crash logs, then swaps the handler's config and chained default handler for
 * test ones. It raises one crash directly and inspects the log directory, the next started service
 * intent and the crash preferences.
 */
package com.cm.base.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cm.base.app.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** An uncaught exception is written to a crash log (the 3 newest older logs kept), reported and handed on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameworkCrashTest {

    @Test
    public void crashIsLoggedReportedAndHandedToTheDefaultHandler() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        BaseApp.init(app);
        final File root = app.getDir("crashroot", Context.MODE_PRIVATE);
        File logs = new File(root, "crash_logs/logs");
        logs.mkdirs();
        // Four old logs whose modification times are one day apart, growing with i, so the file
        // with i = 1 is the oldest.
        for (int i = 1; i <= 4; i++) {
            File old = new File(logs, "crash_2.3.1.115_2015010" + i + "_000000.txt");
            new FileWriter(old).append("old").close();
            old.setLastModified(1420070400000L + i * 86400000L);
        }

        CrashHandler handler = CrashHandler.getInstance();
        handler.config = new CrashReportConfig() {
            public String getAppId() { return "7"; }
            public String getAppVersion() { return "2.3.1.116"; }
            public String getLogDirectory() { return root.getAbsolutePath(); }
            public SharedPreferences getCrashPrefs() { return app.getSharedPreferences("com.cm.base.crash", 0); }
            public String getExtraInfo() { return ""; }
            public String getSessionId() { return ""; }
            public String getAnrUrl() { return ""; }
            public String getDumpUrl() { return ""; }
        };
        // Matches the config's version. The new log is later found by this version in its file
        // name.
        CrashHandler.appVersion = "2.3.1.116";
        final Throwable[] handedOn = new Throwable[1];
        // Captures the throwable the handler passes on, in place of a real default handler that
        // would end the process.
        CrashHandler.defaultHandler = new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        };

        // The cause carries its own message, so the log must include the cause's trace and not
        // only the top exception.
        IllegalStateException crash = new IllegalStateException("boom", new ArithmeticException("divide by zero"));
        handler.uncaughtException(Thread.currentThread(), crash);

        List<String> names = Arrays.asList(logs.list());
        // Four files remain: the three newest old logs plus the new one, with the oldest deleted.
        assertEquals(4, names.size());
        assertFalse(names.contains("crash_2.3.1.115_20150101_000000.txt"));
        File written = null;
        // The new log is the one named with the new version, since the old logs all carry
        // 2.3.1.115.
        for (String name : names) {
            if (name.startsWith("crash_2.3.1.116_")) {
                written = new File(logs, name);
            }
        }
        String log = new String(Files.readAllBytes(written.toPath()), "UTF-8");
        assertTrue(log.contains("me=2.3.1.116"));
        assertTrue(log.contains("----exception stack trace----"));
        assertTrue(log.contains("divide by zero"));
        // The dump key recomputed from the same throwable must appear both in the log and in the
        // report URL.
        String dumpKey = DumpKey.compute(crash);
        assertTrue(log.contains("dumpkey=" + dumpKey));

        // Reporting is a started service. Robolectric records the intent, so it can be read
        // without running the service.
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals("com.cm.base.crash", report.getAction());
        String url = report.getStringExtra("extra_url");
        assertTrue(url, url.startsWith("http://crash-report.example/Api/index?ver=1.6&upflag=0&dumpkey=" + dumpKey + "&prod_id=7&"));
        // The URL must end with a calc parameter made only of digits.
        assertTrue(url, url.matches(".*&calc=\\d+$"));

        // The crash time is stored under RecentCrashTime in the config's preferences.
        assertTrue(handler.config.getCrashPrefs().getLong("RecentCrashTime", 0) > 0);
        // The very same throwable object reaches the chained handler.
        assertSame(crash, handedOn[0]);
    }
}
