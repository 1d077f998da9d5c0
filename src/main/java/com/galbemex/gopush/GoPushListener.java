/*
 * Declares the push callbacks: a batch of offline messages, one live message, open, error and
 * close.
 */
package com.galbemex.gopush;

import java.util.ArrayList;

public interface GoPushListener {

	void onOfflineMessages(final ArrayList offlineMessages);

	void onMessage(final GoPushMessage message);

	void onOpen();
	
	void onError(final Throwable t, final String error);
	
	void onClose();

}
