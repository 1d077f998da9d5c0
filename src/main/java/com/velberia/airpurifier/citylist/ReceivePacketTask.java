/*
 * Runs after the phone is back on its former network. It reports state 4 and passes timeoutMillis
 * to the device session's onTime. It does nothing when no session was created in this run.
 */
package com.velberia.airpurifier.citylist;

final class ReceivePacketTask implements Runnable {

    final WifiStateListener owner;

    ReceivePacketTask(WifiStateListener task) {
        owner = task;
    }

    @Override
    public final void run() {
        if (owner.owner.deviceSession != null) {
            if (owner.owner.listener != null) {
                owner.owner.listener.onStateChanged(4);
            }
            owner.owner.deviceSession.onTime(owner.owner.timeoutMillis);
        }
    }
}
