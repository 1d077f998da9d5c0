package com.velberia.airpurifier.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.cm.base.log.CmLogger;

import java.util.List;

final class TaobaoCheckTask extends AsyncTask<Void, Void, Boolean> {

	final Context context;
	final TaobaoCheckCallback callback;

	TaobaoCheckTask(Context context, TaobaoCheckCallback callback) { 
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		return queryTaobaoInstalled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (callback != null) {
			callback.onResult(result);	
		}
	}

	private Boolean queryTaobaoInstalled() {
		try {
			Intent intent = Intent.parseUri("taobao://", 0);
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

			// A null or empty match list means there is no handler. Parse or query exceptions are
			// logged and also give false.
			return list != null && list.size() > 0;
		} catch (Exception e) {
			CmLogger.warnWithThrowable(TaobaoLauncher.TAG, "check taobao client exception", e);
		}

		return false;
	}
}
