/*
 * Holds the icon, title, value and unit views of one grid cell, so TodayInfoGridAdapter can refill
 * a recycled cell without searching it again.
 */
package com.velberia.airpurifier.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class TodayInfoGridHolder {
    public TextView content;
    public ImageView icon;
    public TextView title;
    public TextView unit;

    final ActivityDeviceDetail_TCL activity;

    public TodayInfoGridHolder(ActivityDeviceDetail_TCL activity, ImageView icon, TextView title, TextView content, TextView unit) {
        this.activity = activity;
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.unit = unit;
    }
}
