package com.testin.agent.upload;

import com.testin.agent.util.TestinLog;

/**
 * Reports the agent's own errors to the log; never throws.
 */
public class ExceptionReporter {

	/**
	 * Catches any Throwable, including one from logging itself, so reporting never breaks the
	 * caller.
	 */
	public static void report(Throwable e) {
		try {
			TestinLog.warn("Agent error: " + android.util.Log.getStackTraceString(e));
		} catch (Throwable ignored) {
		}
	}
}
