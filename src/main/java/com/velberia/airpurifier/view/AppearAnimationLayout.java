/*
 * Slides a first child up into view by animating a fraction from 0 to 1. setExpanded either snaps
 * the fraction or runs a 500 ms ValueAnimator from its current value, whose listener writes each
 * value back and requests layout. onMeasure grows the layout to fraction times the child's height
 * when that beats its normal height, and onLayout shifts the child down by the part still hidden.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Automatic animation execution collapse/expansion.
 */
public class AppearAnimationLayout extends LinearLayout {
    private boolean expanded;
    /**
     * Height from the normal measure pass, before any growth, kept for the child offset in
     * onLayout.
     */
    private int measuredHeight;
    private int childHeight;

    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;

    /**
     * 0 is fully hidden and 1 fully shown; only setExpanded and the animator listener write it.
     */
    float expandFraction = 0f;

    public AppearAnimationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppearAnimationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setExpanded(false, false);
    }

    /**
     * Set the expansion mode to execute.
     *
     * @param expanded expand/collapse
     * @param animate animate or none
     */
    public final void setExpanded(boolean expanded, boolean animate) {
        // Nothing to animate when the state is unchanged and no animation is running
        if (this.expanded == expanded && (expandAnimator == null || !expandAnimator.isRunning())
                && (collapseAnimator == null || !collapseAnimator.isRunning())) {
            // With nothing to animate, the fraction is set straight to 0 or 1 below.
            animate = false;
        }
        if (expanded) {
            if (animate) {
                // Cancelling the opposite animator keeps two animators from writing the fraction
                // at once, and starting from the current fraction lets a reversal continue without
                // a jump.
                if (collapseAnimator != null && collapseAnimator.isRunning()) {
                    collapseAnimator.cancel();
                }
                expandAnimator = ValueAnimator.ofFloat(expandFraction, 1f);
                expandAnimator.addUpdateListener(new FractionUpdateListener(this));
                expandAnimator.setDuration(500);
                expandAnimator.start();
            } else {
                expandFraction = 1f;
            }
        } else {
            if (animate) {
                if (expandAnimator != null && expandAnimator.isRunning()) {
                    expandAnimator.cancel();
                }
                collapseAnimator = ValueAnimator.ofFloat(expandFraction, 0f);
                collapseAnimator.addUpdateListener(new FractionUpdateListener(this));
                collapseAnimator.setDuration(500);
                collapseAnimator.start();
            } else {
                expandFraction = 0f;
            }
        }

        this.expanded = expanded;

        requestLayout();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        if (getChildCount() > 0) {
            childHeight = getChildAt(0).getMeasuredHeight();
        }
        // Example: fraction 0.5 with a 200 px child gives 100, which is not larger than a normal
        // height of 100, so the height stays 100.
        int dynamicHeight = (int) (expandFraction * childHeight);
        if (dynamicHeight > measuredHeight) {
            setMeasuredDimension(getMeasuredWidth(), dynamicHeight);
        } else {
            setMeasuredDimension(getMeasuredWidth(), measuredHeight);
        }
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // With normal height 100, child 200 and fraction 0.25, the offset is 50, so only the
            // top 50 px of the child show; once the shown part exceeds the normal height the
            // offset clamps to 0.
            int dyPosition = measuredHeight - (int) (expandFraction * childHeight);
            if (dyPosition < 0) {
                dyPosition = 0;
            }
            child.layout(0, dyPosition, child.getMeasuredWidth(), child.getMeasuredHeight() + dyPosition);
        }
    }

    /** Follows the expand and the collapse animation. */
    static final class FractionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final AppearAnimationLayout layout;

        FractionUpdateListener(AppearAnimationLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame stores the value and asks for a new measure and layout, which is what
            // moves the child.
            layout.expandFraction = (Float) animation.getAnimatedValue();
            layout.requestLayout();
        }
    }
}
