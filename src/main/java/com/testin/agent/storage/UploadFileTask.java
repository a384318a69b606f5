/*
 * Runnable that uploads one cache file through the storage's uploadFile, logging any exception so
 * it never escapes run().
 */
package com.testin.agent.storage;

import com.testin.agent.upload.ExceptionReporter;

/**
 * Uploads one cache file on the storage's executor.
 */
class UploadFileTask implements Runnable {
	private CacheStorage storage;
	private String path;

	UploadFileTask(CacheStorage storage, String path) {
		this.storage = storage;
		this.path = path;
	}

	@Override
	public void run() {
		try {
			storage.uploadFile(path);
		} catch (Exception e) {
			ExceptionReporter.report(e);
		}
	}
}
