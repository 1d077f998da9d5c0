/*
 * Action callback whose onAction does nothing; it is the handler for the offline dialog's single
 * button.
 */
package com.galbemex.widget;

import com.velberia.airpurifier.activity.adddevice.ActionCallback;

final class EmptyDialogCallback implements ActionCallback {
	final MiniPowerPanel panel;
	
	EmptyDialogCallback(MiniPowerPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void onAction() {
	}
}
