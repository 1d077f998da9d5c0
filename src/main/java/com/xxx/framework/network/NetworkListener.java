/*
 * Callbacks for connectivity changes, chosen by state code in notifyListener.
 */
package com.xxx.framework.network;

public interface NetworkListener {
	public void onConnected();
	public void onDisconnected();
    public void onNetworkEvent(int state);
}
