/*
 * Holds one pushed message parsed from its JSON object; every field is final, and id is set from
 * mid.
 */
package com.galbemex.gopush;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pushed message: {"msg":…,"mid":N,"gid":N}. gid 0 is a private message (to this key),
 * other gids are public. id is the message id, the same as mid.
 */
public final class GoPushMessage {
	public final String content;
	public final long mid;
	public final long gid;
	public final long id;

	public GoPushMessage(String content, long mid, long gid) {
		this.content = content;
		this.mid = mid;
		this.gid = gid;
		this.id = mid;
	}

	static GoPushMessage parse(JSONObject json) throws JSONException {
		// msg and mid are required and throw when missing; a non-string msg becomes its JSON text,
		// and a missing gid reads as 0, a private message.
		return new GoPushMessage(String.valueOf(json.get("msg")), json.getLong("mid"), json.optLong("gid"));
	}

	@Override
	public String toString() {
		return "GoPushMessage{mid=" + mid + ", gid=" + gid + ", content=" + content + "}";
	}
}
