/*
 * Tracks the device's network connection in a single shared helper and passes connectivity
 * broadcasts on to listeners. NetWorkReceiver refreshes networkState on each broadcast. When Wi-Fi
 * or Ethernet connects, it also fetches the Wi-Fi connection and DHCP details. It turns each event
 * into a numeric code, and notifyListener routes that code to a NetworkListener callback. Events
 * go either to the single listener field, when it is set, or to every active entry in the
 * class-name-keyed map. The remaining methods read the cached state and Wi-Fi details, or convert
 * SSIDs and int addresses to strings.
 */
package com.xxx.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.cm.base.log.CmLogger;
import com.galbemex.app.AppHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class NetWorkHelper {
	public final Context context = AppHolder.getInstance().app;
	
	public NetWorkReceiver receiver = null;
	public ConnectivityManager connectivityManager = null;
	public boolean refreshing = false;
	public WifiInfo wifiInfo = null;
	public DhcpInfo dhcpInfo = null;
	public WifiManager wifiManager = null;
	public int networkState;
	/**
	 * When this is set, the receiver notifies only this listener, so map entries get nothing and
	 * inactive ones are not purged.
	 */
	public NetworkListener listener;
	private static NetWorkHelper instance = null;
	/**
	 * Keyed by the listener's class name, so there is at most one ListenerEntry per class; every
	 * access synchronizes on the map itself.
	 */
	final Map listeners = new HashMap<Object, Object>();
	/**
	 * These flags live on the helper, not the receiver, so each one is consumed once for the
	 * helper's lifetime.
	 */
	boolean skipConnectivityEvent = true;
	boolean skipWifiEvent = true;
	
    private NetWorkHelper() {
    }
	
    public static synchronized NetWorkHelper getInstance() {
    	if (instance == null) {
    		instance = new NetWorkHelper();
    	}
        return instance;
    }
    
	/**
	 * Refreshes from the system only when the cached state is not a connected one, so a stale
	 * MOBILE, WIFI or ETHERNET state is returned as is.
	 */
	public final boolean ensureConnected() {
    	if (networkState != NetworkStatus.MOBILE &&
    		networkState != NetworkStatus.WIFI &&
    		networkState != NetworkStatus.ETHERNET) {
    		updateState(null);
		}
		return networkState == NetworkStatus.MOBILE ||
				networkState == NetworkStatus.WIFI ||
				networkState == NetworkStatus.ETHERNET;
	}
	
	public final boolean isWifiOrEthernet() {
    	if (networkState == NetworkStatus.WIFI ||
    		networkState == NetworkStatus.ETHERNET) {
    		return true;
		}
		return false;
	}
	
	public final int getWifiNetworkId() {
		int netId = -1;
		if (networkState == NetworkStatus.WIFI && wifiInfo != null) {
			netId = wifiInfo.getNetworkId();
		}
		return netId;
	}
	
	/**
	 * A null argument queries the active network, which needs connectivityManager to be set. A
	 * null or unconnected result maps to DISCONNECTED, both mobile types map to MOBILE, and any
	 * other connected type maps to OTHER.
	 */
	public final void updateState(NetworkInfo info) {
		if (info == null) {
			info = connectivityManager.getActiveNetworkInfo();
		}
		if (info == null) {
			CmLogger.debug("NetWorkHelper", "info: null");
		} else {
			CmLogger.debug("NetWorkHelper", "info: connected:" + info.isConnected() + 
					" type:" + info.getType() + " subtype:" + info.getSubtype());
		}
		
		if (info != null && info.isConnected()) {
			switch(info.getType()) {
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE:
				networkState = NetworkStatus.MOBILE;
				break;
			case ConnectivityManager.TYPE_WIFI:
				networkState = NetworkStatus.WIFI;
				break;
			case ConnectivityManager.TYPE_ETHERNET:
				networkState = NetworkStatus.ETHERNET;
				break;
			default:
				networkState = NetworkStatus.OTHER;
				break;
			}
		} else {
			networkState = NetworkStatus.DISCONNECTED;
		}
	}
	
	/**
	 * Passing true to enableNetwork disables the other configured networks; the method returns
	 * only the result of reconnect. It needs wifiManager, which the receiver assigns when a Wi-Fi
	 * or Ethernet connection is reported.
	 */
	public final boolean reconnectToNetwork(int networkId) {
		wifiManager.enableNetwork(networkId, true);
		return wifiManager.reconnect();
	}
	
	/**
	 * The first substring found wins, checked in the order WEP, PSK, EAP, so capabilities listing
	 * both PSK and EAP count as PSK.
	 */
	public static int getSecurityType(ScanResult scanResult) {
		if (scanResult.capabilities.contains("WEP")) {
			return SecurityType.WEP;
		} else if (scanResult.capabilities.contains("PSK")) {
			return SecurityType.PSK;
		} else if (scanResult.capabilities.contains("EAP")) {
			return SecurityType.EAP;
		}
		return SecurityType.NONE;
	}
	
	/**
	 * A second listener of the same class replaces the first inside the existing entry and
	 * reactivates it.
	 */
	public final void addListener(NetworkListener listener) {
		synchronized(listeners) {
			ListenerEntry entry = (ListenerEntry) listeners.get(listener.getClass().getName());
			if (entry == null) {
				listeners.put(listener.getClass().getName(), new ListenerEntry(this, listener));
			} else {
				entry.active = true;
				entry.listener = listener;
			}
		}
	}
	
	/**
	 * The entry is only marked inactive here and is removed at the next dispatch; since lookup is
	 * by class name, any instance of that class deactivates it.
	 */
	public final void removeListener(NetworkListener listener) {
		if (this.listener != null && this.listener.equals(listener)) {
			this.listener = null;
		}
		
		synchronized(listeners) {
			ListenerEntry entry = (ListenerEntry) listeners.get(listener.getClass().getName());
			if (entry != null) {
				entry.active = false;
			}
		}
	}
	
	/**
	 * Code 1 calls onDisconnected and 2 calls onConnected. Anything above 2 (the receiver sends 3
	 * and 4 for mobile) goes to onNetworkEvent, and zero or below is ignored.
	 */
	static void notifyListener(int state, NetworkListener listener) {
		if (state > 2) {
			listener.onNetworkEvent(state);
		} else if (state == 2) {
			listener.onConnected();
		} else if (state == 1) {
			listener.onDisconnected();
		}
	}
	
	public final String getSSID() {
		if (wifiInfo != null) {
			return trimQuotes(wifiInfo.getSSID());
		}
		return null;
	}
	
	public final String getBSSID() {
		if (wifiInfo != null) {
			return wifiInfo.getBSSID();
		}
		return null;
	}
	
	/**
	 * Compares the current BSSID with each scan result, ignoring case; returns null when no BSSID
	 * is known or nothing matches.
	 */
	public final ScanResult findCurrentScanResult() {
		List<ScanResult> ssidList = wifiManager.getScanResults();
		
		for (int i = 0; i < ssidList.size(); i++) {
			final String bssid = getBSSID();
			if (!TextUtils.isEmpty(bssid) && bssid.equalsIgnoreCase(ssidList.get(i).BSSID)) {
				return ssidList.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Strips one pair of surrounding double quotes, so "\"Home\"" becomes Home, but only on API 17
	 * and later.
	 */
	public static String trimQuotes(String ssid) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (ssid.startsWith("\"") && ssid.endsWith("\"")){
				ssid = ssid.substring(1, ssid.length() - 1);
			}
		}
		return ssid;
	}
	
	public static String addQuotes(String ssid) {
		return "\"" + ssid + "\"";
	}
	
	/**
	 * The lowest byte becomes the first octet, so 0x0101A8C0 gives 192.168.1.1.
	 */
	public static String intToIpString(int ip) {
	    return new StringBuilder().append(String.format(Locale.getDefault(), "%d.%d.%d.%d",
                       (ip & 0xff),
                       (ip >> 8 & 0xff),
                       (ip >> 16 & 0xff),
                       (ip >> 24 & 0xff) )).toString();
	}
	

	public static final class NetWorkReceiver extends BroadcastReceiver {
		final NetWorkHelper helper;
		public NetWorkReceiver(NetWorkHelper helper) {
			this.helper = helper;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			final NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Refreshes networkState from the active network first, so the cached state is updated
			// even for events that are skipped or not dispatched.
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
				// Only plain TYPE_MOBILE events are dispatched: code 4 for CONNECTED and 3 for
				// DISCONNECTED. Other detailed states send nothing.
				if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
						if (helper.listener != null) {
							helper.listener.onNetworkEvent(4);
						} else {
							synchronized (helper.listeners) {
								// iterator.remove drops inactive entries without a
								// ConcurrentModificationException; callbacks run while the map's
								// lock is held.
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
				if (helper.skipWifiEvent) {
					helper.skipWifiEvent = false;
					return;
				}
				if (info != null && (info.getType() == ConnectivityManager.TYPE_WIFI
						|| info.getType() == ConnectivityManager.TYPE_ETHERNET)) {
					if (info.isConnected()) {
						// The state, manager, connection info and DHCP info are refreshed before
						// listeners hear code 2, so a callback reading getSSID or building a
						// BroadcastAddress sees the new network.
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
						// On disconnect, wifiInfo and dhcpInfo keep their last values; only code 1
						// is sent.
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
}
