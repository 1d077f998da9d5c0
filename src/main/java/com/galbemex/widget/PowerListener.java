package com.galbemex.widget;

/**
 * 控制面板开关机事件监听器
 */
public interface PowerListener {
	/**
	 * 开关机命令事件
	 *
	 * @param toOn
	 *            true为请求开机，false为请求关机
	 */
	public void onPowerCommand(boolean toOn);
	
	/**
	 * 开关机操作超时未生效事件
	 *
	 * @param toOn
	 *            true为开机操作，false为关机操作
	 */
	public void onPowerTimeout(boolean toOn);
}
