/*
 * Writes the agent's debug and warning messages to the Android log under one tag.
 */
package com.testin.agent.util;

import android.util.Log;

/**
 * The agent's log, tag "TestinAgent".
 */
public class TestinLog {
	public static final String TAG = "TestinAgent";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}
}
