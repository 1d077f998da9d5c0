/*
 * Ends a connect run that took longer than timeoutMillis: it first tears the helper down through
 * release and then tells the listener, if one is set.
 */
package com.velberia.airpurifier.citylist;

import com.cm.base.log.CmLogger;

final class ConnectTimeoutTask implements Runnable {

    final DeviceConnectHelper owner;

    ConnectTimeoutTask(DeviceConnectHelper parent) {
        owner = parent;
    }

    @Override
    public final void run() {
        CmLogger.warn(DeviceConnectHelper.TAG, "onConnectTimeout");
        owner.release();
        if (owner.listener != null) {
            owner.listener.onTimeout();
        }
    }
}
