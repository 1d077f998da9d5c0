/*
 * Holds the status constant that a failed provisioning run reports.
 */
package com.galbemex.wifi;

/**
 * Result status of a Wi-Fi provisioning run.
 */
public final class ConfigStatus {
	public static final int FAILED = -1;
}
