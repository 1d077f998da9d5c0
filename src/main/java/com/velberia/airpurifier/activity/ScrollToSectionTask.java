/*
 * Scrolls the Healthlead detail container to the speed-mode section (1) or the filter section (2),
 * unless the activity is finishing.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

final class ScrollToSectionTask implements Runnable {

    final int targetSection;
    final ActivityDeviceDetail_Healthlead activity;

    ScrollToSectionTask(ActivityDeviceDetail_Healthlead activity, int targetSection){
        this.activity = activity;
        this.targetSection = targetSection;
    }

    @Override
    public final void run() {

        if (!activity.isFinishing()) {
            int target;
            View view;
            if (targetSection == 1) {
                view = activity.speedModeLayout;
            } else if (targetSection == 2) {
                view = activity.filterLayout;
            } else {
                view = null;
            }
            // The view's y is read when the task runs, so layout must already be done. A y of 0 or
            // less, or any other section, means no scroll. Example: filterLayout at y 840 scrolls
            // to (0, 840).
            target = view != null ? (int) view.getY() : 0;

            if (target > 0) {
                activity.container.smoothScrollTo(0, target);
            }
        }
    }
}
