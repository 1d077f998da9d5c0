/*
 * Runs the owner's callback on the main handler when a rank request fails, skipping a null
 * callback.
 */
package com.velberia.airpurifier.citylist;

final class CallbackRunnable implements Runnable {
    final RankInfoCallback owner;

    CallbackRunnable(RankInfoCallback rankinfocallback) {
        this.owner = rankinfocallback;
    }

    public void run() {
        if (owner.callback != null) {
            owner.callback.run();
        }
    }
}
