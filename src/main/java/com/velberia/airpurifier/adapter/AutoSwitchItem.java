/*
 * Holds one timer entry of a device, built from values or from a JSON object with keys ID, did,
 * status, hour and weekday; getString throws JSONException when a key is missing. Items sort by id
 * in ascending order.
 */
package com.velberia.airpurifier.adapter;

import org.json.JSONException;
import org.json.JSONObject;

public final class AutoSwitchItem implements Comparable {
	
	public int id;
	public String did;
	public String status;
	public String hour;
	public String weekday;

	@Override
	public final int compareTo(Object obj) {
		return id - ((AutoSwitchItem) obj).id;
	}

	public AutoSwitchItem(int id, String did, String status, String hour, String weekday) {
		super();
		this.id = id;
		this.did = did;
		this.status = status;
		this.hour = hour;
		this.weekday = weekday;
	}

    public AutoSwitchItem(JSONObject jsonobject)
        throws JSONException {
		this.id = (int)jsonobject.getInt("ID");
		this.did = jsonobject.getString("did");
		this.status = jsonobject.getString("status");
		this.hour = jsonobject.getString("hour");
		this.weekday = jsonobject.getString("weekday");
    }

	@Override
	public final String toString() {
		return String.format("{id=%d,did=%s,status=%s,hour=%s,weekday=%s}", id, did, status, hour, weekday);
	}
}
