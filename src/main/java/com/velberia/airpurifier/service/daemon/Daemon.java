/*
 * Holds a daemon thread reference that finalization interrupts and clears before the superclass
 * finalizer runs.
 */
package com.velberia.airpurifier.service.daemon;

public class Daemon {
    private DaemonThread thread = null;

    public Daemon() {
    }

    @Override
    protected void finalize() throws Throwable {
        if (this.thread != null) {
            this.thread.interrupt();
            this.thread = null;
        }

        super.finalize();
    }
}
