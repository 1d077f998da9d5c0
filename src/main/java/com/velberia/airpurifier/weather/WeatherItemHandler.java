/*
 * Delivers the delayed message with code 1234, which WeatherItemView posts when loading starts,
 * back to that view as a load timeout; all other codes are ignored.
 */
package com.velberia.airpurifier.weather;

import android.os.Handler;
import android.os.Message;

final class WeatherItemHandler extends Handler {
  final WeatherItemView owner;

  WeatherItemHandler(WeatherItemView owner) {
    this.owner = owner;
  }

  public final void handleMessage(Message msg) {
    switch (msg.what) {
      case 1234:
        owner.onLoadTimeout();
        break;
      default:
        break;
    }
  }
}
