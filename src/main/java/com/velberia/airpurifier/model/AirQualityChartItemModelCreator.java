/*
 * Rebuilds AirQualityChartItemModel objects from a Parcel by reading a string and then two floats,
 * and makes typed arrays for them; the read order must match the order the values were written.
 */
package com.velberia.airpurifier.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AirQualityChartItemModelCreator implements Parcelable.Creator {
  public final Object createFromParcel(Parcel source) {
    return new AirQualityChartItemModel(source.readString(), source.readFloat(), source.readFloat());
  }

  public final Object[] newArray(int size) {
    return new AirQualityChartItemModel[size];
  }
}
