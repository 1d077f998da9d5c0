/*
 * Keeps the name text and forward-arrow image of one city row, so CityListAdapter does not look
 * them up on each bind.
 */
package com.velberia.airpurifier.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class CityViewHolder {

    public TextView name;
    public ImageView arrow;

    public CityViewHolder(TextView txtName, ImageView imgImgForward) {
        super();
        name = txtName;
        arrow = imgImgForward;
    }
}
