// Stand-in for the kinfoc reporting SDK: delivers messages to one listener on its own worker thread, in order.
package com.cm.kinfoc.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Dispatcher {
    private final MessageListener listener;
    private final ExecutorService worker;

    Dispatcher(final String name, MessageListener listener) {
        this.listener = listener;
        this.worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    public void dispatch(final Object message) {
        worker.execute(() -> listener.onMessage(message));
    }
}
