/*
 * Plain int codes; a callback compares the number it receives with these.
 */
package com.alraren.packet;

/**
 * Event types passed to {@link SessionCallback#onEvent}.
 */
public final class EasyLinkEvent {
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int TIMEOUT = 2;
}
