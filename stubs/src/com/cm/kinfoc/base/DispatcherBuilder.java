// Stand-in for the kinfoc reporting SDK: builds a Dispatcher for a listener.
package com.cm.kinfoc.base;

public final class DispatcherBuilder {
    public MessageListener listener;
    private String name;

    /** Sets the defaults: the worker thread's name. */
    public DispatcherBuilder init() {
        name = "kinfoc-dispatcher";
        return this;
    }

    public Dispatcher build() {
        return new Dispatcher(name, listener);
    }
}
