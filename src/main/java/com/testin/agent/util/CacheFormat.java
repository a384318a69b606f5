package com.testin.agent.util;

import com.testin.agent.cache.CacheRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns cached records into the data of an upload item.
 */
public class CacheFormat {

	/** A submit record holds its report ready to send: its data as stored. */
	public static String formatSubmit(CacheRecord record) {
		return record.getData();
	}

	/** An exception record holds a stack trace: {"tm":cached ms,"stack":trace}. */
	public static String formatException(CacheRecord record) throws JSONException {
		JSONObject json = new JSONObject();
		// tm is the record's cached time in ms; the trace is stored as a JSON string, so
		// JSONObject escapes its newlines and quotes.
		json.put("tm", record.getTime());
		json.put("stack", record.getData());
		return json.toString();
	}
}
