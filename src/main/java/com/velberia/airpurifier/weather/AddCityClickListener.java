/*
 * Click handler for the adapter's add-city row. It opens ActivityCityManager in add mode with the
 * row position, using the adapter's context, then passes the UI click code 12 to StatsReporter.
 */
package com.velberia.airpurifier.weather;

import android.content.Intent;
import android.view.View;

import com.velberia.airpurifier.activity.ActivityCityManager;
import com.velberia.airpurifier.citylist.StatsReporter;

final class AddCityClickListener implements View.OnClickListener {

    final WeatherAdapter adapter;
    final int position;

    AddCityClickListener(WeatherAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // adapter.context is read at click time, so the launch uses whatever context the adapter
        // holds at that moment.
        Intent intent = new Intent(adapter.context, ActivityCityManager.class);
        intent.putExtra("isAddCity", true);
        intent.putExtra("position", position);
        adapter.context.startActivity(intent);
        StatsReporter.reportUiClick(12);
    }
}
