package com.testin.agent.cache;

import android.content.Context;

import com.testin.agent.device.UploadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * App start statistics kept in the agent's SQLite table until uploaded, each sent as an
 * UploadItem of its type and data.
 */
public class StartStatCache {
	private RecordTable table;

	public StartStatCache(Context ctx) {
		table = new RecordTable(ctx, "start");
	}

	public void addRecord(String type, String data) {
		table.add(type, data);
	}

	public List loadRecords() {
		List<UploadItem> items = new ArrayList<UploadItem>();
		// The time and the failure count are dropped; only type and data are sent.
		for (CacheRecord record : table.load()) {
			UploadItem item = new UploadItem();
			item.setType(record.getType());
			item.setData(record.getData());
			items.add(item);
		}
		return items;
	}

	/**
	 * Removes only rows up to the last loadRecords; later additions remain.
	 */
	public void deleteRecords() {
		table.delete();
	}

	public void markRecordsFailed() {
		table.markFailed();
	}
}
