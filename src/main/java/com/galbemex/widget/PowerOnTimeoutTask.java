/*
 * Posted 3500 ms after a power-on command unless refresh cancels it: re-enables the on button,
 * reports a timeout to any listener unless state.powerState is 49 for types 2000000001 and
 * 2000000002 or 1 otherwise, and on success redraws the on panel.
 */
package com.galbemex.widget;

import com.galbemex.device.Device;
import com.galbemex.device.core.DeviceManager;

final class PowerOnTimeoutTask implements Runnable {
	final MiniPowerPanel panel;
	
	PowerOnTimeoutTask(MiniPowerPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void run() {
		// 控制按钮
		panel.powerOnButton.setEnabled(true);

		Device device = DeviceManager.getDevice(panel.state.deviceName);
		boolean opSucceed;
		if (device.getType() == 2000000001 
				|| device.getType() == 2000000002) {
			opSucceed = (panel.state.powerState == 49);
		} else {
			opSucceed = (panel.state.powerState == 1);
		}
		
		if (!opSucceed) {
			if (panel.powerEventListener != null) {
				panel.powerEventListener.onPowerTimeout(true);
			}
		} else {
			panel.updatePowerState(true);
		}
	}
}
