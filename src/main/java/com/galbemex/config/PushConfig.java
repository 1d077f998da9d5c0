/*
 * Holds the push heartbeat settings: an interval in seconds and an on/off flag.
 */
package com.galbemex.config;

 public final class PushConfig {
 	public int heartbeatIntervalSeconds = 300*50;
 	public boolean heartbeatEnabled = true;
 }
