/*
 * Runs one configuration start on the manager's handler thread. It registers the result receiver
 * and stores a new SmartConfigTask in the manager. It then arms a 65-second timeout, starts the
 * native broadcast of SSID, password, custom info and security type, and opens three UDP listeners
 * for the device's reply. When it finishes, the manager's status is 1.
 */
package com.ralsadex.device.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.ralsadex.smartconfig.ConfigTimeoutTask;
import com.ralsadex.smartconfig.SmartConfigTask;

final class ConfigStartTask implements Runnable {
	private final String securityType;
	private final String ssid;
	private final String password;
	private final String customInfo;
	private final Context context;
	final ConfigStarter owner;

	ConfigStartTask(ConfigStarter configStarter, Context context, String ssid, String password,
			String customInfo, String securityType) {
		super();
		this.owner = configStarter;
		this.context = context;
		this.ssid = ssid;
		this.password = password;
		this.customInfo = customInfo;
		this.securityType = securityType;
	}

	/**
	 * The receiver is registered again on every start; stopConfig unregisters it unless the
	 * context is restricted.
	 */
	public final void run() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralsadex.action_config_sucess");
		intentFilter.addAction("com.ralsadex.action_config_fail");
		context.registerReceiver(this.owner.owner.resultReceiver, intentFilter);

		this.owner.owner.smartConfig = new SmartConfigTask(context, this.ssid,
				this.password, this.customInfo, this.securityType);
		SmartConfigTask smartConfig = this.owner.owner.smartConfig;
		Log.v("SmartConfig.XCDConfigClass", "*************start***************");
		// Set before the listener threads start, because each of their receive loops runs only
		// while this static flag is true.
		SmartConfigTask.running = true;
		// Stopped first so that InitSmartConnection begins from a stopped state.
		smartConfig.elian.StopSmartConnection();

		// 65秒内未收到设备回应则判定配置超时
		if (smartConfig.timer != null) {
			// Any earlier timeout is cancelled before a new one is scheduled, so only one timeout
			// task stays pending; the constructor of SmartConfigTask creates the timer.
			if (smartConfig.timeoutTask != null)
				smartConfig.timeoutTask.cancel();
			smartConfig.timeoutTask = new ConfigTimeoutTask(smartConfig);
			smartConfig.timer.schedule(smartConfig.timeoutTask, 65000L);
		}

		smartConfig.elian.InitSmartConnection(null, 0, 1);
		smartConfig.elian.StartSmartConnection(smartConfig.ssid, smartConfig.password,
				smartConfig.customInfo, smartConfig.securityType);

		// 监听设备回报配置结果的UDP端口
		Context appContext = smartConfig.context;
		// Ports 30744, 30745 and 30746 each get their own listener thread, and those threads end
		// once stop() closes the sockets.
		smartConfig.socket1 = SmartConfigTask.createSocket(30744);
		smartConfig.socket2 = SmartConfigTask.createSocket(30745);
		smartConfig.socket3 = SmartConfigTask.createSocket(30746);
		SmartConfigTask.startReceiver(appContext, smartConfig.socket1);
		SmartConfigTask.startReceiver(appContext, smartConfig.socket2);
		SmartConfigTask.startReceiver(appContext, smartConfig.socket3);

		this.owner.owner.status = 1;
	}
}
