/*
 * Lazily created holder of the application context's push_preference SharedPreferences, with long
 * and string helpers that write asynchronously through apply.
 */
package com.velberia.airpurifier.service.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences
{

  private static PushPreferences instance;

  private Context context;

  /**
   * Must run before getInstance, which returns null until then; later calls keep the first
   * instance and ignore their context.
   */
  protected static void init(Context ctx)
  {
    if (instance == null)
    {
      synchronized (PushPreferences.class)
      {
        if (instance == null)
        {
          instance = new PushPreferences(ctx);
        }
      }
    }
  }

  protected static PushPreferences getInstance()
  {
    return instance;
  }

  SharedPreferences preferences;

  private PushPreferences(Context cxt)
  {
    context = cxt;
    preferences = this.context.getApplicationContext()
        .getSharedPreferences("push_preference", Context.MODE_PRIVATE);
  }

  public final void putLong2(String key, long value)
  {
    preferences.edit().putLong(key, value).apply();
  }

  /**
   * A missing key reads as 0 here and as null in getString.
   */
  public final long getLong(String key)
  {
    return preferences.getLong(key, 0);
  }

  public final void putString2(String key, String value)
  {
    preferences.edit().putString(key, value).apply();
  }

  public final String getString(String key)
  {
    return preferences.getString(key, null);
  }
}
