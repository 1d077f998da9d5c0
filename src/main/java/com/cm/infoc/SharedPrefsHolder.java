/*
 * Holds the lazily built SharedPrefs singleton; class initialization runs once, on first access.
 */
package com.cm.infoc;

final class SharedPrefsHolder {
    static final SharedPrefs INSTANCE = new SharedPrefs(SharedPrefs.appContext, (byte) 0);

    SharedPrefsHolder() {
    }
}
