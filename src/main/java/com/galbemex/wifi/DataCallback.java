/*
 * Single-method callback through which an AckResponse is handed to a listener.
 */
package com.galbemex.wifi;

import com.alraren.packet.AckResponse;

/**
 * Data callback
 *
 */
public interface DataCallback {
	public void onMessage(AckResponse message);

}
