/*
 * Keeps its own selected flag and mirrors it into the view's selected state, text colour and
 * background. Each tap flips the flag.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A weekday label that a tap selects or clears.
 */
public class WeekSelectorView extends TextView implements View.OnClickListener {
    private boolean isSelected;

    public WeekSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // Going through setIsSelected applies the unselected look from the start: grey text on a
        // transparent background.
        setIsSelected(false);
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
        setSelected(selected);
        setTextColor(selected ? 0xFFFFFFFF : 0xFF9A9A9A);
        setBackgroundColor(selected ? 0xFF3D8BFF : 0x00000000);
    }

    @Override
    public void onClick(View v) {
        setIsSelected(!isSelected);
    }
}
