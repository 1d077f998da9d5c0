/*
 * Pairs a listener with an active flag; removeListener clears the flag, and the next dispatch
 * drops the entry.
 */
package com.xxx.framework.network;

final class ListenerEntry {
	final NetWorkHelper helper;
	public NetworkListener listener;
	public boolean active;
	public ListenerEntry(NetWorkHelper helper, NetworkListener listener) {
		this.helper = helper;
		this.listener = listener;
		active = true;
	}
}
