/*
 * Callback interface with one argument-free method, onDone, for signalling completion.
 */
package com.ralsadex.device.callback;

public interface DoneCallback {
	public abstract void onDone();
}
