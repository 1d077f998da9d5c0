package com.xxx.framework.network;

import android.content.Context;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide singleton that caches connectivity and Wi-Fi state; fields are filled by
 * updateState and the receiver, so wifiInfo, dhcpInfo and wifiManager stay null until a connected
 * Wi-Fi or Ethernet event arrives.
 */
public final class NetWorkHelper {
	public final Context context = AppHolder.getInstance().app;
	
	public NetWorkHelper$NetWorkReceiver receiver = null;
	public ConnectivityManager connectivityManager = null;
	public boolean refreshing = false;
	public WifiInfo wifiInfo = null;
	public DhcpInfo dhcpInfo = null;
	public WifiManager wifiManager = null;
	public int networkState;
	public NetworkListener listener;
	private static NetWorkHelper instance = null;
	/**
	 * Keyed by the listener's class name, so two listeners of the same class share one entry and
	 * the later one replaces the earlier.
	 */
	final Map listeners = new HashMap<Object, Object>();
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
	 * Re-reads the active network only when the cached state is not a usable link, then reports
	 * whether it is one now.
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
	 * A null info means "ask ConnectivityManager"; connectivityManager must be set before this is
	 * called with null.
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
		
		// Anything not connected, including a null active network, becomes DISCONNECTED.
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
	 * Depends on wifiManager, which is only assigned once a connected Wi-Fi event has been seen.
	 */
	public final boolean reconnectToNetwork(int networkId) {
		wifiManager.enableNetwork(networkId, true);
		return wifiManager.reconnect();
	}
	
	/**
	 * Checked in this order, so a capability string listing both WEP and PSK reports WEP.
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
	
	public final void addListener(NetworkListener listener) {
		synchronized(listeners) {
			// An existing entry is reactivated rather than replaced, keeping its map slot.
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
	 * Only marks the entry inactive; the receiver drops it from the map on its next dispatch.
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
	 * 1 calls onDisconnected, 2 onConnected, anything above 2 goes to onNetworkEvent; 0 and
	 * negatives are ignored.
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
	 * Matches by the connected BSSID; returns null when there is no BSSID or no scan result with
	 * it.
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
	 * Quotes are only stripped on API 17 and above; ssid must not be null.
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
	
	public static String intToIpString(int ip) {
	    return new StringBuilder().append(String.format(Locale.getDefault(), "%d.%d.%d.%d",
                       (ip & 0xff),
                       (ip >> 8 & 0xff),
                       (ip >> 16 & 0xff),
                       (ip >> 24 & 0xff) )).toString();
	}
	
}
