/*
 * Gives every GoPushListener callback an empty body, so a subclass overrides only the events it
 * cares about. Every event it does not override is dropped without any effect.
 */
package com.galbemex.gopush;

import java.util.ArrayList;

/**
 * 缺省监听器
 */
public abstract class GoPushListenerAdapter implements GoPushListener {
	
	@Override
	public void onOfflineMessages(final ArrayList offlineMessages) {
		//ignore
	}

	@Override
	public void onMessage(final GoPushMessage message) {
		//ignore
	}

	@Override
	public void onOpen() {
		//ignore
	}
	
	@Override
	public void onClose() {
		//ignore
	}
	
	@Override
	public void onError(final Throwable t, final String error) {
		//ignore
	}	
	
}
