package com.testin.agent.apm;

/**
 * Agent settings the caller sets before using the storage.
 */
public class Constants {
	/** Root folder of the agent's cache; the files go to baseDir + "/Testin". */
	public static String baseDir;
	/** Full URL the APM files are POSTed to. */
	public static String apmUrl;
}
