/*
 * Opens a shop page in one of two ways. openMfreshShop picks a URL pair based on the calling
 * activity's class. openTaobaoOrWeb tries to start the app URL as an Intent, and shows the web URL
 * in the in-app WebView only if that launch throws. checkTaobaoInstalled runs the asynchronous
 * installed-check through TaobaoCheckTask.
 */
package com.velberia.airpurifier.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velberia.airpurifier.activity.ActivityDeviceDetail_Mfresh;

public class TaobaoLauncher {

	static final String TAG = TaobaoLauncher.class.getSimpleName();

	public static boolean isTaobaoUrl(String url) {
		// Null or empty URLs return false instead of throwing.
		return TextUtils.isEmpty(url)? false: url.startsWith("taobao://");
	}
	public static void checkTaobaoInstalled(Context context, TaobaoCheckCallback callback) {
		TaobaoCheckTask task = new TaobaoCheckTask(context, callback);
		task.execute();
	}

	private static void openTaobaoOrWeb(Context context, String url, String webUrl, String title) {
		// The web page opens only when the app intent can't be started.
		try {
			Intent intent = Intent.parseUri(url, 0);
			context.startActivity(intent);
			return;
		} catch (Exception e) {
		}

		WebViewLauncher.openWebView(context, webUrl, title);
	}

	public static void openMfreshShop(Context context) {
		// Compares the runtime class name with ActivityDeviceDetail_Mfresh.className, ignoring
		// case, to choose between the two URL pairs.
		if (context.getClass().getName().equalsIgnoreCase(ActivityDeviceDetail_Mfresh.className)) {
			openTaobaoOrWeb(context, "http://b.mashort.cn/S.pO1gO?sm=4cf17a", "http://detail.tmall.com/item.htm?spm=0.0.0.0.t5Pxgz&id=45211130867", "购买滤网");
		} else {
			openTaobaoOrWeb(context, "taobao://shop116348125.m.taobao.com/?#list?catId=1033431692&catTxt=3M%E9%AB%98%E6%95%88%E6%BB%A4%E6%9D%90", "http://www.store.example/goods.php?id=44", "购买滤网");
		}
	}
}
