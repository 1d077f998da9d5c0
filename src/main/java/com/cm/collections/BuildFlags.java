/*
 * Process-wide switches for logging and tracing, both false unless set at runtime.
 */
package com.cm.collections;

public final class BuildFlags {
    public static boolean ENABLE_LOG = false;
    public static boolean ENABLE_TRACE = false;
}
