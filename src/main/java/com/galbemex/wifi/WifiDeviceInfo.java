/*
 * Plain data holder for one Wi-Fi device: identity strings, a status byte array, a HistoryInfo,
 * three time values, a filter counter and password state. The constructor fills every field from
 * its arguments except the cleaning state. It always resets that state to ColatoriumState.NORMAL
 * with a washed time of 0. All fields are public, so they can be changed after construction.
 * toString renders every field as one line of text.
 */
package com.galbemex.wifi;

import com.galbemex.core.device.ColatoriumState;

import java.util.Arrays;

/**
 * wifi device information
 * 
 */

public final class WifiDeviceInfo {

	/**
	 * product id
	 */
	public int productId;
	public String address;
	public String mac;
	public String version;
	public String name;
	public String userDevicePwd;

	/**
	 * 设备状态
	 */
	public byte[] devStatus;
	public HistoryInfo historyInfo;
	/**
	 * This 16-byte default is replaced by whatever array the constructor receives, which may have
	 * another length or be null.
	 */
	public byte[] handshakeKey = new byte[16];
	public boolean hasPassword;
	/**
	 * 系统时间
	 */
	public long serverTime;

	/**
	 * 报告时间
	 */
	public long reportTime;

	/**
	 * 开机时间
	 */
	public long lastOnTime;

	public int totalFilterGrain;
	public ColatoriumState colatoriumType;
	public int colatoriumWashedTime;

	/**
	 * Arrays and the HistoryInfo are stored by reference, not copied, so later changes made
	 * through the caller's references show here.
	 */
	public WifiDeviceInfo(String address, String mac, String version,
			String name, byte[] hand_shake_key, String userdevpwd,
			byte[] devstatus, HistoryInfo history, long serverTime,
			long reportTime, long lastOnTime, int totalFilterGrain,
			boolean hasPassword, int productID) {
		this.address = address;
		this.mac = mac;
		this.version = version;
		this.name = name;
		this.handshakeKey = hand_shake_key;
		this.userDevicePwd = userdevpwd;
		this.devStatus = devstatus;
		this.historyInfo = history;
		this.serverTime = serverTime;
		this.reportTime = reportTime;
		this.lastOnTime = lastOnTime;
		this.totalFilterGrain = totalFilterGrain;
		this.hasPassword = hasPassword;
		this.colatoriumType = ColatoriumState.NORMAL;
		this.colatoriumWashedTime = 0;
		this.productId = productID;
	}

	/**
	 * devStatus is appended as an array object, which prints its type and hash rather than its
	 * bytes. handshakeKey goes through Arrays.toString and shows each byte.
	 */
	@Override
	public final String toString() {
		return "WifiDeviceInfo{" + "productID=" + this.productId
				+ ", address='" + address + '\'' + ", mac='" + mac + '\''
				+ ", version='" + version + '\'' + ", name='" + name + '\''
				+ ", userdevpwd='" + userDevicePwd + '\'' + ", devstatus="
				+ devStatus
				+ ", historyInfo=" + historyInfo + ", hand_shake_key="
				+ Arrays.toString(handshakeKey)
				+ ", hasPassword=" + hasPassword + ", serverTime=" + serverTime
				+ ", reportTime=" + reportTime + ", lastOnTime=" + lastOnTime
				+ ", totalFilterGrain=" + totalFilterGrain
				+ ", colatoriumType=" + colatoriumType
				+ ", colatoriumWashedTime=" + colatoriumWashedTime + '}';
	}
}
