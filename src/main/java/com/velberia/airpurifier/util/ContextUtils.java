/*
 * Reads facts about the app and device from an Android Context: the manifest versionCode, which is
 * cached in a static field, the screen width in pixels, the app-specific external files directory,
 * and the default locale's language. The methods are independent, and only getVersionCode keeps
 * state between calls.
 */
package com.velberia.airpurifier.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.util.Locale;

public final class ContextUtils {

	// ======================================
	// versionCode
	// ======================================

	private static int cachedVersionCode = -1;

	/**
	 * get application versionCode in android manifest, or -1 if it cannot be read
	 */
	public static int getVersionCode(Context context) {
		// -1 means both "not yet read" and "failed", so a lookup that fails or gets a null context
		// is retried on the next call instead of being cached.
		if (cachedVersionCode == -1) {
			if (context != null) {
				// The package name comes from a ComponentName built on the context's own class.
				ComponentName comp = new ComponentName(context,
						context.getClass());
				try {
					PackageInfo pinfo = context.getPackageManager()
							.getPackageInfo(comp.getPackageName(),
									0);

					cachedVersionCode = pinfo.versionCode;
				} catch (Exception e) {
					cachedVersionCode = -1;
				}
			} else {
				cachedVersionCode = -1;
			}
		}

		return cachedVersionCode;
	}
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		// Needs a non-null context and returns the width of the default display in pixels.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	private static String cachedExternalPath = null;

	/*
	 * Get the default location(path) for storing files, or null when external
	 * storage is not mounted. File path could be :
	 * /mnt/sdcard/Android/data/<package_name>/files
	 * 
	 * Equal to : context.getExternalFilesDir(null)
	 */
	public static String getExternalFilesPath(Context context) {
		String path = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File extPhoneDir = context
					.getExternalFilesDir(null);

			if (extPhoneDir != null) {
				// mkdirs can fail without throwing, so the directory's existence is checked again
				// before its path is returned.
				if (!extPhoneDir.exists()) {
					extPhoneDir.mkdirs();
				}

				if (extPhoneDir.exists()) {
					path = extPhoneDir.getAbsolutePath();
				}
			}
		}

		return path;
	}

	/**
	 * Returns the language code of Locale.getDefault(), for example "en".
	 */
	public static String getLanguage2() {
		return Locale.getDefault().getLanguage();
	}

}
