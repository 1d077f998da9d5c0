/*
 * Process-wide record, created once in a static initializer, of whether the native library is
 * loaded and which SoLibrary loaded it; NativeLoader reads and updates it under its lock.
 */
package com.cm.infoc;

public final class SoLoaderState {
    private static SoLoaderState INSTANCE;
    SoLibrary loader;
    boolean loaded;

    public static SoLoaderState getInstance() {
        return INSTANCE;
    }

    static {
        INSTANCE = new SoLoaderState();
    }

    public SoLoaderState() {
        this.loader = null;
        this.loaded = false;
    }
}
