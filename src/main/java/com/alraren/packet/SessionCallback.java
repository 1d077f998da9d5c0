/*
 * Receives session events as a type code, with an optional error and extra data.
 */
package com.alraren.packet;

public interface SessionCallback {
	/**
	 * @param type - event type.
	 * @param error - error.
	 * @param extra - extra data.
	 */
	public void onEvent(int type, Exception error, Object extra);
}
