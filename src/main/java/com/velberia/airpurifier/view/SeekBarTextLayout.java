/*
 * Spreads small grey labels evenly across the view's width. setLabels adds one TextView per
 * string. onLayout then puts the first at the left edge and centers the rest at equal steps from
 * its center, so the last ends at the right edge.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SeekBarTextLayout extends LinearLayout {

    public SeekBarTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarTextLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setLabels(String[] labels) {
        // Appends without removing earlier views, so a second call shows both sets; every label
        // shares this one params object, and size 12 is in sp.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        for (String label : labels) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(12.0f);
            textView.setTextColor(0xFF999999);
            textView.setText(label);
            addView(textView, params);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Custom layout runs only with two or more labels; with fewer the children are
        // never laid out.
        if (getChildCount() > 1) {
            View firstChild = getChildAt(0);
            // Positions are relative to this view and ignore padding; every label sits at the top.
            firstChild.layout(0, 0, firstChild.getMeasuredWidth(), firstChild.getMeasuredHeight());

            View lastChild = getChildAt(getChildCount() - 1);
            // The step divides the distance between the first and last label centers. With width
            // 300, first and last labels 40 and 60 px wide, and three labels, space is (300 - 20 -
            // 30) / 2 = 125, so centers fall at 20, 145 and 270 and the last spans 240 to 300.
            int space = (getMeasuredWidth() - (firstChild.getMeasuredWidth() / 2) - (lastChild.getMeasuredWidth() / 2)) / (getChildCount() - 1);

            for (int i = 1; i < getChildCount(); i++) {
                View childAt = getChildAt(i);
                childAt.layout((firstChild.getMeasuredWidth() / 2 + (i * space)) - (childAt.getMeasuredWidth() / 2), 0,
                        (firstChild.getMeasuredWidth() / 2 + (i * space)) + (childAt.getMeasuredWidth() / 2),
                        childAt.getMeasuredHeight());
            }
        }
    }
}
