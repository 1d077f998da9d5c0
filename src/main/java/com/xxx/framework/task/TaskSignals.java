/*
 * Codes and factories for task signals; errorSignal uses the exception's class name as the name
 * and puts its message under the "message" key.
 */
package com.xxx.framework.task;

import android.os.Bundle;

import com.xxx.framework.signal.Signal;

public final class TaskSignals {
	
	public static Signal TASK_START = new Signal(1001, "TaskStart", null);
	public static Signal TASK_END = new Signal(1002, "TaskEnd", null);

    public static Signal NO_NETWORK = new Signal(999, "NO_NETWORK_AVALIABLE", null);

	public static Signal errorSignal(Exception e){
		Bundle bundle = new Bundle();
		bundle.putString("message", e.getMessage());
		// For an IOException with message "timeout" this gives code 1003, name
		// "java.io.IOException", and "timeout" under "message".
		return new Signal(1003, e.getClass().getName(), bundle);
	}
	
	public static Signal createSignal(int code, String name, Bundle bundle){
		return new Signal(code, name, bundle);
	}
}
