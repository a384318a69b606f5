package com.testin.agent.cache;

/**
 * A cached record: its type ("10" submit, "11" exception), data and the time it was cached.
 */
public class CacheRecord {
	private String type;
	private String data;
	private long time;

	/**
	 * Fields never change after construction; RecordTable passes the time as epoch ms.
	 */
	public CacheRecord(String type, String data, long time) {
		this.type = type;
		this.data = data;
		this.time = time;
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
}
