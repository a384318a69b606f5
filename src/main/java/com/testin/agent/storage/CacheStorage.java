/*
 * Buffers network-monitoring records in memory and in files under a Testin folder inside
 * Constants.baseDir, and passes file uploads to a one-thread executor. recordNetwork adds iacs and
 * tacs snapshots to each record and queues a flush once more than 20 records are pending.
 * appendRecord grows the Lastsave file and asks for an upload once it reaches
 * StorageLimits.maxFileSize, and writeTempFile writes separate timestamped Tcache_ files.
 * uploadFile sends Tcache_ files as they are and parses any other file into an ApmData payload
 * first, deleting the file after the send call. A non-Tcache_ file that fails to parse is kept.
 */
package com.testin.agent.storage;

import com.testin.agent.apm.Constants;
import com.testin.agent.apm.core.AgentThreadFactory;
import com.testin.agent.apm.core.CacheBase;
import com.testin.agent.apm.core.NetworkSender;
import com.testin.agent.device.ApmData;
import com.testin.agent.upload.AgentConfig;
import com.testin.agent.upload.ExceptionReporter;
import com.testin.agent.util.SystemUtil;
import com.testin.agent.util.TestinLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CacheStorage extends CacheBase {

	private static CacheStorage instance;

	/**
	 * Enriched JSON strings held in memory between flushes; recordNetwork adds to it while holding
	 * this object's monitor.
	 */
	List pendingRecords = new ArrayList();
	private String lastSavePath;
	String cacheDir;

	private CacheStorage() {
		init();
	}

	public static CacheStorage getInstance() {
		if (instance == null)
			instance = new CacheStorage();
		return instance;
	}

	private void init() {
		cacheDir = Constants.baseDir + "/Testin";
		lastSavePath = cacheDir + "/Lastsave";
		File file = new File(cacheDir);
		// mkdir creates only the last directory, so Constants.baseDir itself must already exist
		// for the cache folder to be created.
		if (!file.exists())
			file.mkdir();
		CacheScanner.getInstance().start();
	}

	final synchronized boolean appendRecord(String str) {
		// This is fetched before the append so the size check below looks at the same Lastsave
		// file; an empty file is created if none exists.
		File lastSaveFile = getLastSaveFile();
		FileWriter w;
		try {
			w = new FileWriter(lastSavePath, true);
			w.write(str);
			w.close();
		} catch (IOException e) {
			ExceptionReporter.report(e);
			return false;
		}
		// length is read from disk after the write, so the record just appended counts toward the
		// size limit.
		if (lastSaveFile.length() >= StorageLimits.maxFileSize)
			uploadIfAllowed(lastSaveFile.getAbsolutePath());
		return true;
	}

	private String attachMetrics(String record) {
		long ts = System.currentTimeMillis();
		String result = record;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// If tm is missing or zero, the current time is used instead; for example {"tm":0} is
			// snapshotted at the moment of the call.
			if (jsonObject.has("tm") && 0 != jsonObject.getLong("tm")) {
				ts = jsonObject.getLong("tm");
			}
			jsonObject.put("iacs", new JSONArray(AgentConfig.iacs.snapshot(ts)));
			jsonObject.put("tacs", new JSONArray(AgentConfig.tacs.snapshot(ts)));
			result = jsonObject.toString();
		} catch (Exception e) {
			ExceptionReporter.report(e);
		}

		return result;
	}

	public synchronized void recordNetwork(String msg) {
		String record = attachMetrics(msg);
		
		pendingRecords.add(record);
		TestinLog.debug("Record network to cache: " + record);
		// The check is strictly greater than 20, so the flush starts on the 21st pending record.
		if (pendingRecords.size() > 20) {
			flushRecords();
			TestinLog.debug("Save cache list of APM into file.");
		}
	}

	public ExecutorService getExecutor() {
		if (executor == null)
			executor = Executors.newFixedThreadPool(1);
		return executor;
	}

	public synchronized boolean writeTempFile(String content) {
		// Files are named by a millisecond timestamp, and the Tcache_ prefix is what makes
		// uploadFile send them without ApmData parsing.
		String filePath = cacheDir + "/Tcache_" + System.currentTimeMillis();
		FileWriter w;
		try {
			w = new FileWriter(filePath, true);
			w.write(content);
			w.close();
		} catch (IOException e) {
			ExceptionReporter.report(e);
			return false;
		}
		return true;
	}

	public synchronized void uploadIfAllowed(String path) {
		// An upload happens only when background reporting is on or forced, and the device is on
		// Wi-Fi or Wi-Fi-only reporting is off.
		if ((AgentConfig.config.isReportOnBack() || AgentConfig.forceReport)
				&& (SystemUtil.isWifi() || !AgentConfig.config
						.isReportOnlyWifi())) {
			// The executor calls the Thread's run method on its own single worker, so uploads run
			// one after another.
			Thread th = new AgentThreadFactory().newThread(new UploadFileTask(this, path));
			if (getExecutor() != null)
				getExecutor().execute(th);
		}
	}

	public synchronized void flushRecords() {
		Thread th = new AgentThreadFactory().newThread(new FlushTask(this));
		if (getExecutor() != null)
			getExecutor().execute(th);
	}

	public synchronized File getLastSaveFile() {
		File file = new File(lastSavePath);
		if (!file.exists())
			try {
				file.createNewFile();
			} catch (IOException e) {
				ExceptionReporter.report(e);
				// Callers get null when the file cannot be created.
				file = null;
			}
		return file;
	}

	final synchronized void uploadFile(String path) {
		String fileContent = SystemUtil.readFile(path);
		if (fileContent != null && fileContent.length() > 0) {
			if (path.contains("Tcache_")) {
				// Tcache_ files already hold the full payload, so their contents are posted to the
				// APM URL without change.
				new NetworkSender().send(Constants.apmUrl, fileContent, true);
				new File(path).delete();
			} else {
				ApmData data = new ApmData("subapm", System.currentTimeMillis());
				if (data.parse(fileContent)) {
					new NetworkSender().send(Constants.apmUrl, data.toJson(), true);
					new File(path).delete();
				}
			}
		}
	}

}
