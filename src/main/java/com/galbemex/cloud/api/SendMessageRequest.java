/*
 * Sends one message to a device as request type 7, so its result reaches the handler as message 3.
 */
package com.galbemex.cloud.api;

import android.os.Bundle;
import android.os.Handler;

import com.xxx.framework.signal.Signal;
import com.xxx.framework.task.TaskSignals;
import com.xxx.framework.util.AesCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendMessageRequest extends DeviceApiRequest {
	private final String uid;
	private final String sid;
	private final String did;
	private final String message;
	private final String pid;

	public SendMessageRequest(Handler handler, String uid, String sid,
			String did, String pid, String message) {
		super(handler, 7);
		this.uid = uid;
		this.sid = sid;
		this.did = did;
		this.message = message;
		this.pid = pid;
	}

	/**
	 * Appends the send route to the base query string.
	 */
	@Override
	public final String getUrl() {
		return super.getUrl() + "r=index/send";
	}

	/**
	 * Encrypts a JSON object holding uid, did, sid, pid and message, all taken unchanged from the
	 * constructor.
	 */
	@Override
	public final String buildBody() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("uid", this.uid);
		data.put("did", this.did);
		data.put("sid", this.sid);
		data.put("pid", this.pid);
		data.put("message", this.message);

		String body = AesCrypto.encrypt(data.toString());
		return body;
	}

	/**
	 * Writes did into the parsed Bundle itself, so both the 10017 signal and the handler message
	 * carry it.
	 */
	@Override
	protected final Signal buildCallback(Bundle bundle) {
		bundle.putString("did", this.did);
		return TaskSignals.createSignal(10017, getClass().getName(), bundle);
	}

}
