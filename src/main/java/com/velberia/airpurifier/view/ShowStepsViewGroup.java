/*
 * Builds a row of numbered step labels and colours them by progress. setMax rebuilds the labels
 * and setCurrentStep recolours them from the stored step, so either may be called first.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Step indicator: the numbers 1 to max in a row, the current step and those before it marked.
 */
public class ShowStepsViewGroup extends LinearLayout {
    private int currentStep;

    public ShowStepsViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setMax(int max) {
        removeAllViews();
        // Labels show 1 to max, and each sits at index number - 1. A max of 0 or less leaves the
        // row empty.
        for (int i = 1; i <= max; i++) {
            TextView step = new TextView(getContext());
            step.setText(String.valueOf(i));
            step.setGravity(Gravity.CENTER);
            step.setPadding(12, 4, 12, 4);
            // Zero width with weight 1 shares the row's width evenly among the labels.
            addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Reapplies the stored step to the new labels, so a step set before setMax still shows.
        setCurrentStep(currentStep);
    }

    public void setCurrentStep(int step) {
        currentStep = step;
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            // Step is 1-based: with step 3, indices 0 to 2 (labels 1 to 3) are coloured done and
            // only index 2 is bold and selected. Step 0 marks none.
            boolean done = i < step;
            view.setTextColor(done ? 0xFF3D8BFF : 0xFF9A9A9A);
            view.setTypeface(null, i == step - 1 ? Typeface.BOLD : Typeface.NORMAL);
            view.setSelected(i == step - 1);
        }
    }
}
