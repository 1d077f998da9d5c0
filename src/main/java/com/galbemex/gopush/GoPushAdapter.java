package com.galbemex.gopush;

/**
 * Only keeps the client; every callback still falls through to the adapter's no-op defaults.
 */
final class GoPushAdapter extends GoPushListenerAdapter {
	
	final GoPushClient client;
	
	GoPushAdapter(final GoPushClient client) {
		this.client = client;
	}
	
}
