/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls: one status
 * as the API answers it.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {
	public String id;
	public String created_at;
	public String text;

	public static Status parse(String json) {
		try {
			return parse(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	static Status parse(JSONObject json) {
		Status status = new Status();
		status.id = json.optString("id");
		status.created_at = json.optString("created_at");
		status.text = json.optString("text");
		return status;
	}
}
