/*
 * Stand-in for the Weibo SDK, which no registry serves in the form this project calls: a list of
 * statuses as the API answers it.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StatusList {
	public ArrayList<Status> statusList = new ArrayList<Status>();
	public int total_number;

	public static StatusList parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			StatusList list = new StatusList();
			JSONArray statuses = object.optJSONArray("statuses");
			for (int i = 0; statuses != null && i < statuses.length(); i++) {
				list.statusList.add(Status.parse(statuses.getJSONObject(i)));
			}
			list.total_number = object.optInt("total_number");
			return list;
		} catch (JSONException e) {
			return null;
		}
	}
}
