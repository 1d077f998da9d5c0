/*
 * Maps the filter type numbers 1 to 3 to constants and back again.
 */
package com.galbemex.core.device;

/**
 * Filter (colatorium) types. value and type are the same number: the one passed between the filter
 * change steps as "filterType", where 0 stands for "no type chosen".
 */
public enum ColatoriumState {
	NORMAL(1), FORMALDEHYDE(2), WASHABLE(3);

	public final int value;
	public final int type;

	ColatoriumState(int value) {
		this.value = value;
		this.type = value;
	}

	/** The state with this value, or null when none has it. */
	public static ColatoriumState fromValue(int value) {
		for (ColatoriumState state : values()) {
			if (state.value == value) {
				return state;
			}
		}
		// Example: 2 gives FORMALDEHYDE, while 0 (no type chosen) and any number above 3 give
		// null, so callers must check the result.
		return null;
	}
}
