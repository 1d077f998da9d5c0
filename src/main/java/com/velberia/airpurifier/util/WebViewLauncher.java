/*
 * Starts ActivityWebView with the page URL and title stored under the extras "URL_INTENT_NAME" and
 * "URL_INTENT_TITLE", which the activity must read under those keys.
 */
package com.velberia.airpurifier.util;

import android.content.Context;
import android.content.Intent;

import com.velberia.airpurifier.activity.ActivityWebView;

public final class WebViewLauncher {

	public static void openWebView(Context context, String url, String title) {
		Intent intent = new Intent(context, ActivityWebView.class);
		intent.putExtra("URL_INTENT_NAME", url);
		intent.putExtra("URL_INTENT_TITLE", title);
		context.startActivity(intent);
	}
}
