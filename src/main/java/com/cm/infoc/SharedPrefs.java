/*
 * Process-wide wrapper around one SharedPreferences file named after the package plus
 * "_preferences", with typed getters and setters. SharedPrefsHolder creates the single instance
 * lazily from the context that getInstance stores just before. Setters use apply(), so values are
 * visible at once but reach disk in the background.
 */
package com.cm.infoc;

import android.content.Context;
import android.content.SharedPreferences;

import com.velberia.airpurifier.AirPurifierApp;

public final class SharedPrefs {
    static Context appContext = null;
    private SharedPreferences prefs = null;
    private String prefsName = null;

    public static SharedPrefs getInstance(Context context) {
        // Must run before SharedPrefsHolder is first touched, since its initializer builds the
        // instance from this field; later calls only overwrite the field.
        appContext = context.getApplicationContext();
        return SharedPrefsHolder.INSTANCE;
    }

    SharedPrefs(Context context, byte marker) {
        this(context);
    }

    private SharedPrefs(Context context) {
        this.prefsName = new String(context.getPackageName() + "_preferences");
        // Opened through the application singleton in private mode (0), not through the passed
        // context.
        this.prefs = AirPurifierApp.getInstance().getSharedPreferences(this.prefsName, 0);
    }

    public final void saveInfocReport(long timestamp, String version) {
        // Stored as "timestamp-version"; e.g. 42 and "3" give "42-3".
        putString("InfocReportAvailable", Long.toString(timestamp) + "-" + version);
    }

    public final long getStoredSize(String fileName) {
        // Reads the size that SoLibrary.load records under the name plus "_2"; 0 when never
        // recorded.
        return getLong(fileName + "_2", 0);
    }

    public final long getLong(String section, long defValue) {
        return this.prefs.getLong(section, defValue);
    }

    public final boolean getBoolean(String name, boolean defValue) {
        return this.prefs.getBoolean(name, defValue);
    }

    /**
     * Missing keys read as 0.
     */
    public final int getInt(String name) {
        return this.prefs.getInt(name, 0);
    }

    public final String getString(String name, String defValue) {
        return this.prefs.getString(name, defValue);
    }

    public final void putBoolean(String name, boolean value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(name, value);
        edit.apply();
    }

    public final void putLong(String name, long value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putLong(name, value);
        edit.apply();
    }

    public final void putInt(String name, int value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt(name, value);
        edit.apply();
    }

    public final void putString(String name, String value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString(name, value);
        edit.apply();
    }
}
