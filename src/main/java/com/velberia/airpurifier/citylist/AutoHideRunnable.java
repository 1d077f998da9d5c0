/*
 * Runnable that hides the floating window by sliding it away once the auto-hide delay ends.
 */
package com.velberia.airpurifier.citylist;

/**
 * AutoHideRunnable
 * <p>
 * 自动隐藏Runnable
 */

final class AutoHideRunnable implements Runnable {
    final ShowAnimatorListener showListener;

    AutoHideRunnable(ShowAnimatorListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void run() {
        //滑动Window消失
        FloatWindow.slideOut(showListener.owner, -showListener.owner.layoutParams.height);
    }

}
