/*
 * Handles a tap on a timer row's delete icon: it first sends signal 10026 through the adapter's
 * context, then hands AirPurifierService a DeleteScheduleRequest for the item's id to run.
 */
package com.velberia.airpurifier.adapter;

import android.view.View;

import com.velberia.airpurifier.net.device.DeleteScheduleRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalSender;

final class DeleteClickListener implements View.OnClickListener {
	
	final AutoSwitchAdapter adapter;
	final AutoSwitchItem item;
	
	DeleteClickListener(AutoSwitchAdapter adapter, AutoSwitchItem item) {
		super();
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onClick(View view) {
		Signal sgnStartLoading = new Signal(10026, getClass().getName(), null);
		SignalSender.send(adapter.context, sgnStartLoading);
		AirPurifierService.runTask(new DeleteScheduleRequest(adapter.context, item.id));	
	}
}
