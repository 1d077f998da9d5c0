/*
 * Keeps a connection alive from a dedicated thread. It sends "h", then sleeps for the connection's
 * heartbeatIntervalSeconds, and repeats until the thread is interrupted. Each interval is read
 * again before every sleep.
 */
package com.galbemex.gopush;

import android.util.Log;

import java.util.concurrent.TimeUnit;

final class HeartbeatLoop implements Runnable {
	
	final GoPushConnection client;
	
	HeartbeatLoop(final GoPushConnection client) {
		this.client = client;
	}
	
	@Override
	public final void run() {
        for (;;){
            // The interrupt flag is checked before each send, so a thread interrupted while awake
            // stops before sending again.
            if (Thread.currentThread().isInterrupted()){
                break;
            }
            Log.i("GoPushCli", "Send heartbeat to GoPush Server");
            client.send("h");
            try {
                TimeUnit.SECONDS.sleep(client.heartbeatIntervalSeconds);
            } catch (InterruptedException e) {
                System.err.println("Timer is stop");
                break;
            }            
        }    	
	}
}
