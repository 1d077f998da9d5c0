/*
 * Listener interface of thirteen abstract callbacks. They carry raw byte data, strings for errors,
 * events, results and device properties, and a long time value. The interface itself enforces no
 * order of calls.
 */
package com.galbemex.wifi;

public interface WifiCallback {

	public abstract void onConnect();

	public abstract void onData(byte abyte0[]);

	public abstract void onDisconnect();

	public abstract void onError(String s);

	public abstract void onEvent(String s, String s1, String s2);

	public abstract void onName(String s);

	public abstract void onResult(String s, String s1);

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onTime(long l);

	public abstract void onVersion(String s);

	public abstract void onMac(String s);

	public abstract void onReady();
}
