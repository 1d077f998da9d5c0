/*
 * Runs on a background thread once the handler exists; it calls the static uuid loader first and
 * then the instance's store getter.
 */
package com.cm.base.crash;

/**
 * Does the crash handler's slow setup off the startup thread: reads the device id and creates the
 * store, so a crash later needs neither.
 */
public final class CrashInitTask implements Runnable {
    final CrashHandler handler;

    public CrashInitTask(CrashHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        CrashHandler.loadUuid();
        handler.getStore();
    }
}
