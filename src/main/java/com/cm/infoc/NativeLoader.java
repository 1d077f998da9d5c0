/*
 * Loads the kcmutil native library at most once per process, using double-checked locking on a
 * volatile flag. It first tries SoLibrary, which copies the library out of the APK, and falls back
 * to System.loadLibrary. The shared SoLoaderState singleton records whether loading worked and
 * which SoLibrary did it.
 */
package com.cm.infoc;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public final class NativeLoader {
    private static Object LOCK = new Object();
    private static volatile boolean loaded;

    public static boolean loadNative() {
        boolean result = true;
        if (!loaded) {
            synchronized (LOCK) {
                if (!loaded) {
                    boolean needsLoad = true;
                    try {
                        SoLoaderState instance = SoLoaderState.getInstance();
                        // Nothing to do if already loaded and the loaded file is still present
                        if (instance.loaded && (instance.loader == null || (!TextUtils.isEmpty(instance.loader.libPath) && new File(instance.loader.libPath).exists()))) {
                            needsLoad = false;
                        }
                        if (needsLoad) {
                            boolean loadedByLibrary = false;
                            // Marked unloaded before trying, so a failure part-way leaves the
                            // state saying not loaded.
                            instance.loaded = false;
                            instance.loader = new SoLibrary("kcmutil");
                            if (instance.loader.load()) {
                                loadedByLibrary = true;
                            } else {
                                System.loadLibrary("kcmutil");
                            }
                            instance.loaded = true;
                            instance.loader.closeZip();
                            // After a system load the SoLibrary is dropped, so the check above
                            // later skips the path test.
                            if (!loadedByLibrary) {
                                instance.loader = null;
                            }
                        }
                    } catch (Exception e) {
                        result = false;
                    } catch (Error e) {
                        Log.d("", "", e);
                        result = false;
                    }
                    // A failed attempt leaves the flag false, so the next call tries again.
                    loaded = result;
                }
            }
        }
        return result;
    }
}
