/*
 * Holds one handler on the main looper, so post from any thread queues work to run there in order.
 */
package com.galbemex.util;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main (UI) thread. */
public final class UiThread {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void post(Runnable r) {
		handler.post(r);
	}
}
