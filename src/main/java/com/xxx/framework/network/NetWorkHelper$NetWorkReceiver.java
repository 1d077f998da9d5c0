package com.xxx.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.cm.base.log.CmLogger;

import java.util.Iterator;
import java.util.Map;

/**
 * Translates connectivity and Wi-Fi broadcasts into listener callbacks; the single
 * helper.listener, when set, takes precedence over the registered map.
 */
public final class NetWorkHelper$NetWorkReceiver extends BroadcastReceiver {
	final NetWorkHelper helper;
	public NetWorkHelper$NetWorkReceiver(NetWorkHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		// The cached state is refreshed from the active network on every broadcast, before any
		// filtering.
		helper.updateState(null);
		final String action = intent.getAction();
		if (info == null) {
			CmLogger.debug("NetWorkHelper", "action:" + action + " info: null");
		} else {
			CmLogger.debug("NetWorkHelper", "action:" + action + " info: connected:"
					+ info.isConnected() + " type:" + info.getType() + " subtype:" + info.getSubtype());
		}
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// The first event of each kind is ignored
			if (helper.skipConnectivityEvent) {
				helper.skipConnectivityEvent = false;
				return;
			}
			// Only mobile-type changes are forwarded from connectivity broadcasts; Wi-Fi is
			// handled by the Wi-Fi action below.
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
					if (helper.listener != null) {
						helper.listener.onNetworkEvent(4);
					} else {
						synchronized (helper.listeners) {
							// Inactive entries are removed during iteration through the iterator,
							// the only way to remove without a ConcurrentModificationException.
							final Iterator iterator = helper.listeners.entrySet().iterator();
							while (iterator.hasNext()) {
								final Map.Entry entry = (Map.Entry) iterator.next();
								final ListenerEntry listener = (ListenerEntry) entry.getValue();
								if (!listener.active) {
									iterator.remove();
									continue;
								}
								NetWorkHelper.notifyListener(4, listener.listener);
							}
						}
					}
				}
				if (info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
					if (helper.listener != null) {
						NetWorkHelper.notifyListener(3, helper.listener);
					} else {
						synchronized (helper.listeners) {
							final Iterator iterator = helper.listeners.entrySet().iterator();
							while (iterator.hasNext()) {
								final Map.Entry entry = (Map.Entry) iterator.next();
								final ListenerEntry listener = (ListenerEntry) entry.getValue();
								if (!listener.active) {
									iterator.remove();
									continue;
								}
								NetWorkHelper.notifyListener(3, listener.listener);
							}
						}
					}
				}
			}
		} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			// Skipped like the first connectivity event, independently of it.
			if (helper.skipWifiEvent) {
				helper.skipWifiEvent = false;
				return;
			}
			if (info != null && (info.getType() == ConnectivityManager.TYPE_WIFI
					|| info.getType() == ConnectivityManager.TYPE_ETHERNET)) {
				if (info.isConnected()) {
					// State and Wi-Fi details are stored before listeners run, so onConnected can
					// read SSID and addresses.
					helper.updateState(info);
					helper.wifiManager = (WifiManager) helper.context.getSystemService(Context.WIFI_SERVICE);
					helper.wifiInfo = helper.wifiManager.getConnectionInfo();
					helper.dhcpInfo = helper.wifiManager.getDhcpInfo();

					if (helper.listener != null) {
						NetWorkHelper.notifyListener(2, helper.listener);
					} else {
						synchronized (helper.listeners) {
							final Iterator iterator = helper.listeners.entrySet().iterator();
							while (iterator.hasNext()) {
								final Map.Entry entry = (Map.Entry) iterator.next();
								final ListenerEntry listener = (ListenerEntry) entry.getValue();
								if (!listener.active) {
									iterator.remove();
									continue;
								}
								NetWorkHelper.notifyListener(2, listener.listener);
							}
						}
					}
				} else {
					if (helper.listener != null) {
						NetWorkHelper.notifyListener(1, helper.listener);
					} else {
						synchronized (helper.listeners) {
							final Iterator iterator = helper.listeners.entrySet().iterator();
							while (iterator.hasNext()) {
								final Map.Entry entry = (Map.Entry) iterator.next();
								final ListenerEntry listener = (ListenerEntry) entry.getValue();
								if (!listener.active) {
									iterator.remove();
									continue;
								}
								NetWorkHelper.notifyListener(1, listener.listener);								}
						}
					}
				}
			}
		}
	}
}
