/*
 * Shows a PM2.5 history chart for one device. Each time the screen resumes, it sends a
 * WeatherLogRequest through AirPurifierService using the stored user id, the session token and the
 * did taken from the launching intent. When a signal with code 10007 arrives, its "list" entry
 * becomes the chart's data.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.view.View;

import com.galbemex.universal.R;
import com.galbemex.widget.AirQualityReportChartView;
import com.velberia.airpurifier.model.UserSettingsHolder;
import com.velberia.airpurifier.net.account.WeatherLogRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.signal.Signal;

public class Activity7DaysAirQualityReport extends AirpurifierBaseActivity implements View.OnClickListener {

    private String did;

    private AirQualityReportChartView chartView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_air_quality_report);

        // onCreate runs before onResume, so did is already set when the request below is built; if
        // the extra is absent, did is null and is passed on as is.
        did = getIntent().getStringExtra("did"); // 获取当前设备ID

        findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        chartView = (AirQualityReportChartView) findViewById(R.id.viewAirReport);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, not once in onCreate, so the chart is fetched again whenever
        // the screen returns to the foreground.
        AirPurifierService.runTask(new WeatherLogRequest(this, UserSettingsHolder.DEFAULT.getUserId(), did, UserSettingsHolder.DEFAULT.getSessionToken()));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public final void sendSignal(Signal data) {
        super.sendSignal(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FrameLayoutReturn:
                finish();
                break;
        }
    }

    @Override
    public final void onSignal(Signal data) {
        super.onSignal(data);

        // Other signal codes get only the base class handling done above.
        switch (data.code) {
            case 10007: // 10007: air quality history list
                // The list replaces the chart's items rather than adding to them. The fields are
                // assigned directly, so invalidate() is what makes the view redraw with them.
                chartView.items = data.message.getParcelableArrayList("list");
                chartView.title = "PM2.5";
                chartView.invalidate();
                break;
        }
    }
}
