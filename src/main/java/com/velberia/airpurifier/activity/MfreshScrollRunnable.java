/*
 * Scrolls the Mfresh detail screen's scroll view to the section chosen by a page position: 1 is
 * the speed mode layout and 2 is the filter layout.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

final class MfreshScrollRunnable implements Runnable {

    /** The position. */
    final int position;

    /** The activity. */
    final ActivityDeviceDetail_Mfresh activity;

    /**
     * Instantiates a new mfresh scroll runnable.
     *
     * @param mfreshActivity
     *            the mfresh activity
     * @param pagePosition
     *            the page position
     */
    MfreshScrollRunnable(ActivityDeviceDetail_Mfresh mfreshActivity, int pagePosition) {
        activity = mfreshActivity;
        position = pagePosition;
    }

    @Override
    public final void run() {
        // Does nothing once the activity is finishing.
        if (!activity.isFinishing()) {
            View destView = null;
            if (position == 1) {
                destView = activity.speedModeLayout;
            } else if (position == 2) {
                destView = activity.filterLayout;
            }
            int destY = 0;
            if (destView != null) {
                destY = (int) destView.getY();
            }
            // It scrolls only when y is positive, so an unknown position or a target at or above
            // its parent's top does not move the view. For example, a filter layout at y 812.6
            // scrolls to 812.
            if (destY > 0) {
                activity.scrollView.smoothScrollTo(0, destY);
            }
        }
    }

}
