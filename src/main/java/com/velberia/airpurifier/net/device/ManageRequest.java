/*
 * Base for management requests: fixes POST and a URL prefix ending in ?, to which each subclass
 * appends its r= route, e.g. r=switch/del, while subclasses supply the encrypted body and the
 * reply handling.
 */
package com.velberia.airpurifier.net.device;

import android.content.Context;

import com.xxx.framework.task.HttpMethod;
import com.xxx.framework.task.HttpTask;

import org.json.JSONException;

public abstract class ManageRequest extends HttpTask {

	public ManageRequest(Context context) {
		super(context);
	}

	@Override
	protected String getUrl() {
		return "http://i.purifier.example/manage/index.php?";
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	protected abstract String getRequestData() throws JSONException;

	@Override
	protected abstract void onResponse(String responseData) throws JSONException;
}
