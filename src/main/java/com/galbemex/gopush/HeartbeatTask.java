/*
 * Sends one "h" heartbeat per run. Any failure is swallowed, so repeated scheduling keeps running.
 */
package com.galbemex.gopush;

final class HeartbeatTask implements Runnable {
	
	final GoPushConnection client;
	
	HeartbeatTask(final GoPushConnection client) {
		this.client = client;
	}
	
    @Override
    public final void run() {
    	try {
			client.send("h");
		} catch (Exception e) {
			//ignore
		}
    }
}
