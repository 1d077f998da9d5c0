/*
 * Serializable message carried by local broadcasts: an integer code, a name and an optional Bundle
 * payload. Equality compares only the code, so signals with different names or payloads match when
 * codes match, e.g. TaskSignals.TASK_START equals a createSignal(1001, "x", null) result.
 */
package com.xxx.framework.signal;

import android.os.Bundle;

import java.io.Serializable;

public final class Signal implements Serializable {

	public int code;
	public String name;
	public Bundle message;

	public Signal(int code, String name, Bundle message) {
		super();
		this.code = code;
		this.name = name;
		this.message = message;
	}

	/**
	 * Code -1 is outside the 999 and 1001 to 1003 codes used by TaskSignals.
	 */
	public static final Signal TEST_SIGNAL = new Signal(-1, "Test Singal", null);

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Signal -- [");
		sb.append("code:").append(code).append(",");
		sb.append("name:").append(name).append(",");
		sb.append("message:").append(message);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public final boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof Signal) {
			Signal other = (Signal) o;
			ret = this.code == other.code;
		}
		return ret;
	}
}
