/*
 * Smoothly scrolls the device detail page's container to one section, but only while the activity
 * is not finishing. Section 1 is the speed-mode layout and section 2 is the filter layout.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

final class ScrollToSectionRunnable implements Runnable {
    final ActivityDeviceDetail_3M activity;
    final int targetSection;

    ScrollToSectionRunnable(ActivityDeviceDetail_3M mAct, int section) {
        this.activity = mAct;
        this.targetSection = section;
    }

    @Override
    public final void run() {
        if(!this.activity.isFinishing()) {
            View sectionLayout = null;
            if(this.targetSection == 1) {
                sectionLayout = this.activity.speedModeLayout;
            } else if(this.targetSection == 2) {
                sectionLayout = this.activity.filterLayout;
            }

            int speedMode = 0;
            // getY is the offset inside the parent and is truncated to an int; for example, 412.7
            // becomes 412 and the page scrolls to y 412.
            if(sectionLayout != null) {
                float filterMode = sectionLayout.getY();
                speedMode = (int)filterMode;
            }

            // A null layout, an unknown section, or a section already at y 0 leaves the scroll
            // position unchanged.
            if(speedMode > 0) {
                this.activity.containerScroll.smoothScrollTo(0, speedMode);
            }

        }
    }
}
