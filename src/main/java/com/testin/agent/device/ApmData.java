package com.testin.agent.device;

import com.testin.agent.upload.ExceptionReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network records of a Lastsave file, sent as {"type":..,"tm":..,"data":[records]}.
 */
public class ApmData {
	private String type;
	private long time;
	private JSONArray records = new JSONArray();

	public ApmData(String type, long ts) {
		this.type = type;
		this.time = ts;
	}

	/** Reads one JSON record a line, skipping lines that do not parse; false when none does. */
	public boolean parse(String content) {
		for (String line : content.split("\n")) {
			// Blank lines are skipped silently; lines that fail to parse are reported and dropped.
			if (line.trim().length() == 0)
				continue;
			try {
				records.put(new JSONObject(line));
			} catch (JSONException e) {
				ExceptionReporter.report(e);
			}
		}
		return records.length() > 0;
	}

	public String toJson() {
		// E.g. {"type":"x","tm":5,"data":[{...}]}; the array is inserted as its own JSON text.
		return "{\"type\":" + JSONObject.quote(type) + ",\"tm\":" + time + ",\"data\":" + records + "}";
	}
}
