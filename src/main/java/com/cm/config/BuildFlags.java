/*
 * Both are false compile-time constants, so the compiler leaves out code guarded by them.
 */
package com.cm.config;

/**
 * Build-time switches: DEBUG turns on debug logging, TEST_MODE shortens the alarm intervals.
 */
public final class BuildFlags {
    public static final boolean DEBUG = false;
    public static final boolean TEST_MODE = false;
}
