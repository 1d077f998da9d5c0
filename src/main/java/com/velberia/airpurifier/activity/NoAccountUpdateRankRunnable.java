/*
 * Logs the login screen's ready count and then calls onStepReady, so the logged value is the count
 * before that step.
 */
package com.velberia.airpurifier.activity;

import com.cm.base.log.CmLogger;

final class NoAccountUpdateRankRunnable implements Runnable {
    final ActivityNoAccountLogin login;

    NoAccountUpdateRankRunnable(ActivityNoAccountLogin login) {
        this.login = login;
    }

    @Override
    public final void run() {
        CmLogger.debug("ActivityNoAccountLogin", "updateRankInfo ok： " + this.login.readyCount);
        this.login.onStepReady();
    }
}
