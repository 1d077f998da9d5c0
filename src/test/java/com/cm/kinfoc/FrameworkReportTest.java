/*
 * Two end-to-end checks of reporting. The first schedules the app's alarm and fires its pending
 * intent through Robolectric's alarm-manager shadow. It then drains the main looper and polls a
 * local stats server until the report arrives; the SDK finds that server through a system
 * property, which the finally block clears. The second test drives the report controller's query
 * against the server's reporting switch and an answer stored in SharedPrefs, and takes each
 * asynchronous answer from a queue.
 */
package com.cm.kinfoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.cm.infoc.SharedPrefs;
import com.cm.kinfoc.config.ReportConfig;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.receiver.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIns;
import standin.stats.StatsStandIn;

/**
 * The service-alive alarm's report travels through the kinfoc SDK to the stats server (here on a
 * free port), and the app's report controller's answer switches reporting off and on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameworkReportTest {

    @Test
    public void aliveAlarmReportReachesTheStatsServer() throws Exception {
        // Port 0 lets the server take a free port, which port() reads back to build the report
        // URL.
        StatsStandIn stats = new StatsStandIn(0);
        stats.start();
        System.setProperty("kinfoc.report.url", "http://127.0.0.1:" + stats.port() + "/report");
        try {
            // Taken in seconds before the alarm fires, so the reported uptime can be bounded on
            // both sides.
            long before = System.currentTimeMillis() / 1000;
            // the alarm the app schedules goes off, and the system delivers it to the manifest's receiver
            Application app = RuntimeEnvironment.getApplication();
            AlarmReceiver.scheduleAlarm(app);
            // The shadow's next scheduled alarm holds the PendingIntent; send delivers it, and
            // idling the main looper runs the receiver.
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            List<StatsStandIn.Report> reports = stats.reports();
            // The report can arrive after idle returns, so the list is polled up to 100 times at
            // 100 ms, about ten seconds, before the test asserts exactly one.
            for (int i = 0; i < 100 && reports.isEmpty(); i++) {
                Thread.sleep(100);
                reports = stats.reports();
            }
            assertEquals(1, reports.size());
            assertEquals("lbap_servactive", reports.get(0).table);
            long uptime = Long.parseLong(reports.get(0).fields.get("uptime"));
            assertTrue(uptime >= before && uptime <= System.currentTimeMillis() / 1000);
        } finally {
            System.clearProperty("kinfoc.report.url");
            stats.stop();
        }
    }

    /** "dpr_con" switches reporting off; the stored answer stands for four hours, then another answer switches it on. */
    @Test
    @Config(application = AirPurifierApp.class)
    public void controllerAnswerSwitchesReportingOffAndOn() throws Exception {
        StatsStandIn stats = StandIns.startAll().stats;
        SharedPrefs prefs = SharedPrefs.getInstance(RuntimeEnvironment.getApplication());
        BlockingQueue<Boolean> answers = new LinkedBlockingQueue<>();
        try {
            stats.reportingOff = true;
            // A stored time of 0 is far older than the four hours, so the test expects the query
            // to reach the server, which is switched off and answers FALSE.
            prefs.saveInfocReport(0, "1");
            ReportConfig.getController().queryReportAvailable(answers::add);
            // poll returns null after 20 s without an answer, and the assertion then fails.
            assertEquals(Boolean.FALSE, answers.poll(20, TimeUnit.SECONDS));
            stats.reportingOff = false;
            ReportConfig.getController().queryReportAvailable(answers::add);
            // The server now says on, but the off answer just stored is inside the four-hour
            // window, so FALSE is still expected.
            assertEquals(Boolean.FALSE, answers.poll(20, TimeUnit.SECONDS));
            // An answer stored five hours back is outside the window, so the next query goes to
            // the server again and gets TRUE.
            prefs.saveInfocReport(System.currentTimeMillis() - 5 * 3600 * 1000L, "0");
            ReportConfig.getController().queryReportAvailable(answers::add);
            assertEquals(Boolean.TRUE, answers.poll(20, TimeUnit.SECONDS));
        } finally {
            // Reset even when an assertion fails, so the server is not left answering off for
            // later users of it.
            stats.reportingOff = false;
        }
    }
}
