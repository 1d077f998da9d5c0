/*
 * Lazily creates one shared instance holding install flags and a Context, and reports installs to
 * StatsReporter through static methods.
 */
package com.velberia.airpurifier.util;

import android.content.Context;

import com.cm.config.BuildFlags;
import com.velberia.airpurifier.citylist.StatsReporter;

public final class UpgradeOptHelper
{
	/**
	 * Copied from BuildFlags.DEBUG when the class is loaded.
	 */
	public static final boolean debug = BuildFlags.DEBUG;

    /**
     * Zero-length array used only as the monitor for getInstance.
     */
    private static byte LOCK[] = new byte[0];
    private static UpgradeOptHelper instance;
    public boolean isNewInstall;
    public boolean isUpdate;
    public Context context;

    private UpgradeOptHelper(Context context)
    {
        isNewInstall = false;
        isUpdate = false;
        this.context = context;
    }

    public static UpgradeOptHelper getInstance(Context context)
    {
        // The Context from the first call is kept, and contexts passed in later calls are ignored.
        synchronized(LOCK)
        {
            if(instance == null)
                instance = new UpgradeOptHelper(context);
        }
        return instance;
    }

    public static void onUpdate(int previousVersionCode)
    {
        StatsReporter.reportInstall(previousVersionCode);
    }

    public static void onNewInstall()
    {
        // Previous version 0 marks a fresh install, as opposed to the real previous code that
        // onUpdate sends.
        StatsReporter.reportInstall(0);
    }
}
