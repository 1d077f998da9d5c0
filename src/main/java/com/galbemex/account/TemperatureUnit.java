/*
 * DEFAULT is an alias of CELSIUS, so both hold 0.
 */
package com.galbemex.account;

/**
 * Temperature units of the account settings.
 */
public final class TemperatureUnit {
	public static final int CELSIUS = 0;
	public static final int DEFAULT = CELSIUS;
}
