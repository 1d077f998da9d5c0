package com.cm.kinfoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.velberia.airpurifier.receiver.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.stats.StatsStandIn;

/** The service-alive alarm's report travels through the kinfoc SDK to the stats server (here on a free port). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameworkReportTest {

    @Test
    public void aliveAlarmReportReachesTheStatsServer() throws Exception {
        StatsStandIn stats = new StatsStandIn(0);
        stats.start();
        System.setProperty("kinfoc.report.url", "http://127.0.0.1:" + stats.port() + "/report");
        try {
            long before = System.currentTimeMillis() / 1000;
            new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(),
                    new Intent("com.velberia.airpurifier.ACTION_RECEIVER_ALARM"));
            List<StatsStandIn.Report> reports = stats.reports();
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
}
