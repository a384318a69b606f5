package com.testin.agent.cache;

import android.content.Context;

import java.util.List;

/**
 * Crash and exception records kept in the agent's SQLite table until uploaded. Delete and mark
 * act on the records the last load of their kind returned.
 */
public class LocalCache {
	private RecordTable crashes;
	private RecordTable exceptions;

	public LocalCache(Context ctx) {
		// Both kinds share one table and are kept apart by kind, so deleting crashes never touches
		// exceptions.
		crashes = new RecordTable(ctx, "crash");
		exceptions = new RecordTable(ctx, "exception");
	}

	/** Caches a crash record: type "10" is sent as "submit" (data as is), "11" as "exception". */
	public void addCrashRecord(String type, String data) {
		crashes.add(type, data);
	}

	/** Caches an exception record (a stack trace). */
	public void addExceptionRecord(String data) {
		// Exception records are always stored as type "11".
		exceptions.add("11", data);
	}

	public List loadCrashRecords() {
		return crashes.load();
	}

	/**
	 * Before any load, this removes nothing.
	 */
	public void deleteCrashRecords() {
		crashes.delete();
	}

	public void markCrashRecordsFailed() {
		crashes.markFailed();
	}

	public List loadExceptionRecords() {
		return exceptions.load();
	}

	public void deleteExceptionRecords() {
		exceptions.delete();
	}

	public void markExceptionRecordsFailed() {
		exceptions.markFailed();
	}
}
