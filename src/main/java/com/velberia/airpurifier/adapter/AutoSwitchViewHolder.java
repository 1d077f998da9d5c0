/*
 * Immutable holder that caches the five views of a row so they are looked up once per row view.
 */
package com.velberia.airpurifier.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one schedule row.
 */
final class AutoSwitchViewHolder {
    final TextView hourIndicator;
    final TextView hour;
    final TextView tips;
    final TextView status;
    final ImageView deleteImage;

    AutoSwitchViewHolder(TextView hourIndicator, TextView hour, TextView tips, TextView status, ImageView deleteImage) {
        this.hourIndicator = hourIndicator;
        this.hour = hour;
        this.tips = tips;
        this.status = status;
        this.deleteImage = deleteImage;
    }
}
