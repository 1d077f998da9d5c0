package com.galbemex.config;

 public final class PushConfig {
 	/**
 	 * Evaluates to 15000 seconds, roughly four hours and ten minutes.
 	 */
 	int heartbeatIntervalSeconds = 300*50;
 	boolean heartbeatEnabled = true;
 }
