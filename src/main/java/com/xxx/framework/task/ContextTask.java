/*
 * Runnable base that keeps a Context so subclasses can broadcast signals through SignalSender from
 * whatever thread runs them.
 */
package com.xxx.framework.task;

import android.content.Context;

import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;

public abstract class ContextTask implements Runnable {

    public Context context;

    public ContextTask(Context context) {
        this.context = context;
    }

    public final void sendSignal(Signal signal) {
        SignalSender.send(context, signal);
    }
}
