package com.testin.agent.cache;

/**
 * A cached record: its type ("10" submit, "11" exception), data, the time it was cached and how
 * many uploads of it failed.
 */
public class CacheRecord {
	private String type;
	private String data;
	private long time;
	private int failed;

	public CacheRecord(String type, String data, long time, int failed) {
		this.type = type;
		this.data = data;
		this.time = time;
		this.failed = failed;
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	public long getTime() {
		return time;
	}

	public int getFailed() {
		return failed;
	}
}
