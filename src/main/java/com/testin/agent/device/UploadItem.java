/*
 * Holds one type and data pair, both empty strings until set, and renders them as a JSON object
 * under the keys type and data.
 */
package com.testin.agent.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of a batch POSTed to /cpi/crash: {"type":..,"data":..}.
 */
public class UploadItem {
	private String type = "";
	private String data = "";

	public void setType(String type) {
		this.type = type;
	}

	public void setData(String data) {
		this.data = data;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", type);
		json.put("data", data);
		return json;
	}
}
