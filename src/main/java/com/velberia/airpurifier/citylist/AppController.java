package com.velberia.airpurifier.citylist;

import android.content.Context;

import com.cm.config.BuildFlags;

public final class AppController
{
	public static final boolean DEBUG = BuildFlags.DEBUG;

    private static byte LOCK[] = new byte[0];
    private static AppController instance;
    public boolean enabled;
    public boolean paused;
    public Context context;

    private AppController(Context context)
    {
        enabled = false;
        paused = false;
        this.context = context;
    }

    public static AppController getInstance(Context context)
    {
        synchronized(LOCK)
        {
            if(instance == null)
                instance = new AppController(context);
        }
        return instance;
    }

    public static void setLevel(int pm25)
    {
        StatsReporter.reportInstall(pm25);
    }

    public static void resetLevel()
    {
        StatsReporter.reportInstall(0);
    }
}
