/*
 * Posted 3500 ms after a power-off command unless refresh cancels it: re-enables the off button,
 * then reports a timeout to any listener unless state.powerState is 48 for types 2000000001 and
 * 2000000002, or 0 otherwise.
 */
package com.galbemex.widget;

import com.galbemex.device.Device;
import com.galbemex.device.core.DeviceManager;

final class PowerOffTimeoutTask implements Runnable {
	final MiniPowerPanel panel;
	
	PowerOffTimeoutTask(MiniPowerPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void run() {
		// 控制按钮
		panel.powerOffButton.setEnabled(true);
		
		Device device = DeviceManager.getDevice(panel.state.deviceName);
		boolean opSucceed;
		if (device.getType() == 2000000001 
				|| device.getType() == 2000000002) {
			opSucceed = (panel.state.powerState == 48);
		} else {
			opSucceed = (panel.state.powerState == 0);
		}
		
		if (!opSucceed) {
			if (panel.powerEventListener != null) {
				panel.powerEventListener.onPowerTimeout(false);
			}
		}	}
}
