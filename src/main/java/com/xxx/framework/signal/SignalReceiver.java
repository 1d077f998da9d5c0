/*
 * Callback contract for receiving a Signal; SignalActivity implements it.
 */
package com.xxx.framework.signal;

public interface SignalReceiver {
	public void onSignal(Signal signal);
}
