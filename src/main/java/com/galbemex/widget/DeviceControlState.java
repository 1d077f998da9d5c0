/*
 * Plain holder of the values the mini panel draws: device name, power state, air summary type and
 * argument, filter share, mode and speed.
 */
package com.galbemex.widget;

import com.velberia.airpurifier.weather.AqiLevel;

public final class DeviceControlState {
	public String deviceName;
	public int powerState;
	public int summaryType = AqiLevel.EXCELLENT;
	public String summaryArg;
	public int filterPercent;
	public int mode;			// 模式
	public int status;
	public int windSpeed;		// 风速
	
	/** 构造函数 */
	public DeviceControlState(String deviceName) {
		super();
		this.deviceName = deviceName;
	}
}
