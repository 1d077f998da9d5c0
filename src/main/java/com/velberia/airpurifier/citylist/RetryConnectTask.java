/*
 * Runnable posted by ConnectHandler after a delay to ask the DeviceConnectHelper to retry its
 * connection.
 */
package com.velberia.airpurifier.citylist;

final class RetryConnectTask implements Runnable {

    final ConnectHandler handler;

    RetryConnectTask(ConnectHandler connectHandler) {
        this.handler = connectHandler;
    }

    @Override
    public final void run() {
        DeviceConnectHelper deviceConnectHelper = (DeviceConnectHelper) this.handler.helperRef.get();
        // The helper may have been collected during the one-second delay; in that case the retry
        // is skipped.
        if (deviceConnectHelper != null) {
            DeviceConnectHelper.retryConnect(deviceConnectHelper);
        }
    }
}
