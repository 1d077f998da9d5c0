/*
 * Adds one more second before a scan round by posting a WifiScanTask on the helper's handler with
 * a 1000 ms delay.
 */
package com.velberia.airpurifier.citylist;

public final class DelayedScanTask implements Runnable {

    final DeviceConnectHelper owner;

    public DelayedScanTask(DeviceConnectHelper parent) {
        owner = parent;
    }

    @Override
    public final void run() {
        owner.handler.postDelayed(new WifiScanTask(owner), 1000L);
    }
}
