/*
 * A listener whose every callback stays a no-op; it only keeps a connection reference.
 */
package com.galbemex.gopush;

final class GoPushAdapter extends GoPushListenerAdapter {
	
	final GoPushConnection client;
	
	GoPushAdapter(final GoPushConnection client) {
		this.client = client;
	}
	
}
