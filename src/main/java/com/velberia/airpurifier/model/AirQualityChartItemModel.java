/*
 * Immutable parcelable value: writeToParcel writes the date, the indoor value and the outdoor
 * value in that order, and CREATOR must read them back in the same order.
 */
package com.velberia.airpurifier.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of the air quality chart: the date and the indoor and outdoor PM2.5 averages.
 */
public final class AirQualityChartItemModel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AirQualityChartItemModelCreator();

    public final String date;
    public final float indoorPm;
    public final float outdoorPm;

    public AirQualityChartItemModel(String date, float indoorPm, float outdoorPm) {
        this.date = date;
        this.indoorPm = indoorPm;
        this.outdoorPm = outdoorPm;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeFloat(indoorPm);
        dest.writeFloat(outdoorPm);
    }
}
