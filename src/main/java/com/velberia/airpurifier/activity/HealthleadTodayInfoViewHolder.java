package com.velberia.airpurifier.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the four child views of one grid item, so getView can skip repeated lookups.
 */
final class HealthleadTodayInfoViewHolder {

    /** The icon. */
    public ImageView icon;

    /** The title. */
    public TextView title;

    /** The content. */
    public TextView content;

    /** The unit. */
    public TextView unit;

    /** The activity. */
    final ActivityDeviceDetail_Healthlead activity;

    /**
     * Instantiates a new healthlead today info view holder.
     *
     * @param healthleadActivity
     *            the healthlead activity
     * @param iconView
     *            the icon view
     * @param titleView
     *            the title view
     * @param contentView
     *            the content view
     * @param unitView
     *            the unit view
     */
    public HealthleadTodayInfoViewHolder(ActivityDeviceDetail_Healthlead healthleadActivity, ImageView iconView,
            TextView titleView, TextView contentView, TextView unitView) {
        // All views are stored exactly as passed. Null views are not checked here.
        activity = healthleadActivity;
        icon = iconView;
        title = titleView;
        content = contentView;
        unit = unitView;
    }

}
