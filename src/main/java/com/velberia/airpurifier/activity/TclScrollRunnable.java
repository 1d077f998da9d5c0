package com.velberia.airpurifier.activity;

import android.view.View;

/**
 * Scrolls to the target for a page position: 1 is the speed mode layout and 2 is the filter
 * layout.
 */
final class TclScrollRunnable implements Runnable {

    /** The position. */
    final int position;

    /** The activity. */
    final ActivityDeviceDetail_TCL activity;

    /**
     * Instantiates a new tcl scroll runnable.
     *
     * @param tclActivity
     *            the tcl activity
     * @param pagePosition
     *            the page position
     */
    TclScrollRunnable(ActivityDeviceDetail_TCL tclActivity, int pagePosition) {
        activity = tclActivity;
        position = pagePosition;
    }

    @Override
    public final void run() {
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
            // destY must be greater than 0; otherwise no scroll happens.
            if (destY > 0) {
                activity.container.smoothScrollTo(0, destY);
            }
        }
    }

}
