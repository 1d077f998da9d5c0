/*
 * Runs on callbackHandler's thread and hands one result to the client's listener. Codes above zero
 * go to onError; zero goes to onSuccess, with data cast to AckResponse.
 */
package com.alraren;

import com.alraren.packet.AckResponse;
import com.xxx.framework.util.Logger2;

/**
 * Dispatch result
 * 
 */
final class ResultDispatcher implements Runnable {
	final AlraRenClient	owner;
	final String			message;
	final int				code;
	final Object			data;

	ResultDispatcher(AlraRenClient owner, int code, String message, Object data) {
		this.owner = owner;
		this.code = code;
		this.message = message;
		this.data = data;
	}

	@Override
	public final void run() {
		// The listener is read when this runs, not when the result was posted, so replacing it in
		// between changes who receives the result.
		if (owner.listener != null) {
			Logger2.info(this.getClass(), " code: " + code + " message: " + message);
			if (code > 0) {
				owner.listener.onError(code, message);
			} else {
				owner.listener.onSuccess((AckResponse) data);
			}
		}
	}
}
