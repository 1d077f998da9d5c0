/*
 * A compile-time false, so the compiler leaves out code guarded by it.
 */
package com.cm.build;

/**
 * Build-time switch for the push module's debug timings.
 */
public final class BuildFlags {
    public static final boolean debug = false;
}
