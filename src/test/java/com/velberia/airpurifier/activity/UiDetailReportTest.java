/*
 * Checks the 7-day report reached from the 3M detail screen. The tap passes the device id in the
 * did extra, and the chart gets one item for each day that has readings, each item the mean of
 * that day's PM2.5 readings.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.universal.R;
import com.galbemex.widget.AirQualityReportChartView;
import com.velberia.airpurifier.model.AirQualityChartItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The 7-day report opened from the detail screen draws the device's daily averages. */
@RunWith(RobolectricTestRunner.class)
public class UiDetailReportTest extends UiDetailBase {

    @Test
    public void theReportShowsTheDailyAverages() throws Exception {
        GalbemexDevice d = device(1000000001);
        // Readings are given in epoch seconds: one 3 days ago, one a day ago and two now.
        long now = System.currentTimeMillis() / 1000;
        StandIns.addReading(d.getDeviceId(), now - 3 * 86400, 80);
        StandIns.addReading(d.getDeviceId(), now - 86400, 40);
        StandIns.addReading(d.getDeviceId(), now, 20);
        StandIns.addReading(d.getDeviceId(), now, 30);

        ActivityDeviceDetail_3M detail = open(ActivityDeviceDetail_3M.class, null);
        click(detail, R.id.lyt_today_info);
        Intent report = started(Activity7DaysAirQualityReport.class);
        assertEquals(d.getDeviceId(), report.getStringExtra("did"));
        Activity7DaysAirQualityReport a = open(Activity7DaysAirQualityReport.class, report);
        AirQualityReportChartView chart = (AirQualityReportChartView) a.findViewById(R.id.viewAirReport);
        until("the report", () -> chart.items != null);
        // Three days have readings, so there are three items: the first is 80, the last is (20 +
        // 30) / 2 = 25, and the day with 40 is item 1.
        assertEquals(3, chart.items.size());
        assertEquals(80f, ((AirQualityChartItemModel) chart.items.get(0)).indoorPm, 0);
        assertEquals(25f, ((AirQualityChartItemModel) chart.items.get(2)).indoorPm, 0);
        assertEquals("PM2.5", chart.title);
        // Draws the report once, so the chart's drawing code runs with these items.
        frame(a, 0);
    }
}
