package com.testin.agent.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the buffered network records into the Lastsave file, one a line.
 */
class FlushTask implements Runnable {
	private CacheStorage storage;

	FlushTask(CacheStorage storage) {
		this.storage = storage;
	}

	@Override
	public void run() {
		List records;
		// Copied and cleared under the storage lock, then written outside it, so adders don't wait
		// on file IO.
		synchronized (storage) {
			records = new ArrayList(storage.pendingRecords);
			storage.pendingRecords.clear();
		}
		StringBuilder sb = new StringBuilder();
		for (Object record : records)
			sb.append(record).append('\n');
		if (sb.length() > 0)
			storage.appendRecord(sb.toString());
	}
}
