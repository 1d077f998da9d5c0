/*
 * Opens the city manager in add-city mode when the location area of a weather card is tapped. It
 * passes along the card's position and then records a UI click statistic.
 */
package com.velberia.airpurifier.weather;

import android.content.Intent;
import android.view.View;

import com.velberia.airpurifier.activity.ActivityCityManager;
import com.velberia.airpurifier.citylist.StatsReporter;

final class AddCityClickListener2 implements View.OnClickListener {
  AddCityClickListener2(WeatherItemView owner) {
    this.owner = owner;
  }

  final WeatherItemView owner;

  public final void onClick(View v) {
    Intent intent = new Intent(owner.context, ActivityCityManager.class);
    intent.putExtra("isAddCity", true);
    // This is the card's position field, which is -2 unless the owner has set it.
    intent.putExtra("position", owner.position);
    owner.context.startActivity(intent);

    StatsReporter.reportUiClick(11);
  }
}
