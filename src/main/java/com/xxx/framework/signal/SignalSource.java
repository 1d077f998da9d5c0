/*
 * Contract for objects exposing a list of signals; the raw List leaves element types unchecked.
 */
package com.xxx.framework.signal;

import java.util.List;

public interface SignalSource {
	public List getSignals();
}
