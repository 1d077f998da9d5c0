/*
 * Connection callbacks: TcpClient calls onConnected, onInitFailed and onDisconnected;
 * DeviceCommunicate implements all four.
 */
package com.galbemex.device;

import com.galbemex.wifi.WifiCmdDataPackage;

public interface DeviceListener{
	public abstract void onInitFailed();
	public abstract void onPacketReceived(WifiCmdDataPackage pack);
	public abstract void onDisconnected();
	public abstract void onConnected();
}
