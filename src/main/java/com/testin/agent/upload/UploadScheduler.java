/*
 * Pushes cached start statistics and crash records to the crash endpoint on a single scheduled
 * thread, sending one JSON array batch per cache. create replaces the shared static instance,
 * start schedules run every 3000 ms with no initial delay, and run calls stop at the end of its
 * pass, so each start normally gives one upload pass. Scheduling, cancelling and the upload pass
 * are all serialized on one static ReentrantLock. Each batch is deleted from its cache when the
 * server answers with en 0 and is marked failed otherwise. uploadExceptionCache is a separate
 * static entry point that sends exception records the same way.
 */
package com.testin.agent.upload;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.cache.CacheRecord;
import com.testin.agent.cache.LocalCache;
import com.testin.agent.cache.StartStatCache;
import com.testin.agent.device.UploadItem;
import com.testin.agent.util.CacheFormat;
import com.testin.agent.util.NetworkUtil;
import com.testin.agent.util.SystemUtil;
import com.testin.agent.util.TestinLog;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APM 数据上传任务调度器
 * 
 */
public class UploadScheduler implements Runnable {
	private ScheduledFuture future;
	private ScheduledExecutorService executor;
	private Context context;
	/**
	 * Set when a periodic task is scheduled and cleared on cancel, so schedule adds no second task
	 * while one is active.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	private static UploadScheduler instance;
	private static ReentrantLock lock = new ReentrantLock();

	public UploadScheduler(Context context) {
		this.context = context;
		executor = Executors.newSingleThreadScheduledExecutor();
	}

	/**
	 * Each call replaces the static instance, and start, stop and run all work through that
	 * instance, so only the most recently created scheduler is driven.
	 */
	public static UploadScheduler create(Context context) {
		lock.lock();
		try {
			instance = new UploadScheduler(context);
		} finally {
			lock.unlock();
		}
		return instance;
	}

	private void cancelTask(boolean interrupt) {
		if (running.get()) {
			lock.lock();
			try {
				instance.running.set(false);
				// Cancelling with interrupt set to true can interrupt a pass that is running,
				// including the pass that called stop from inside run.
				instance.future.cancel(interrupt);
			} finally {
				lock.unlock();
			}
		}
	}

	public static void stop() {
		if (instance != null) {
			instance.cancelTask(true);
		}
	}

	public void start() {
		if (instance != null) {
			lock.lock();
			try {
				instance.schedule();
			} finally {
				lock.unlock();
			}
		}
	}

	private void schedule() {
		if (!running.get()) {
			running.set(true);
			// With no initial delay, the first pass starts right away on the executor's thread.
			future = executor.scheduleAtFixedRate(this, 0L, 3000L, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void run() {
		// A pass that begins after cancel cleared the flag does nothing.
		if (instance.running.get()) {
			lock.lock();
			try {
				if (NetworkUtil.isNetworkAvailable(context)) {
					// AgentConfig.config must already be loaded, because it is read whenever the
					// device is not on Wi-Fi.
					if (SystemUtil.isWifi() || !AgentConfig.config.isReportOnlyWifi()) {
						try {
							// Each upload has its own catch, so a failure in the start statistics
							// does not stop the crash cache from being sent.
							uploadStartStatistic();
						} catch (Exception e) {
							ExceptionReporter.report(e);
						}
						try {
							uploadCrashCache();
						} catch (Exception e) {
							ExceptionReporter.report(e);
						}
					}
				} else {
					TestinLog.warn("Current network is disconnected or disabled");
				}
				// 停止定时任务
				stop();
			} finally {
				lock.unlock();
			}
		}
	}

	private static boolean submitData(String data) throws JSONException {
		// Posts with the "submore" marker and a 30000 ms timeout; an empty response counts as a
		// failure.
		String response = HttpUtil.post(NetworkUtil.buildUrl("/cpi/crash"), data, "submore", 30000);
		if (!TextUtils.isEmpty(response)) {
			JSONObject jsonObject = new JSONObject(response);
			// 验证服务端响应数据
			if (jsonObject.getInt("en") == 0) {
				return true;
			}
		}
		return false;
	}

	public static void uploadExceptionCache(Context ctx) throws JSONException {
		LocalCache cache = new LocalCache(ctx);
		List list = cache.loadExceptionRecords();
		// An empty list sends nothing and leaves the cache as it is.
		if (list.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				CacheRecord record = (CacheRecord) iterator.next();
				String exception = CacheFormat.formatException(record);
				UploadItem item = new UploadItem();
				item.setType("exception");
				item.setData(exception);
				jsonArray.put(item.toJson());
			}
			String submitDatas = jsonArray.toString();
			if (!TextUtils.isEmpty(submitDatas)) {
				if (submitData(submitDatas)) {
					cache.deleteExceptionRecords();
					TestinLog.debug("Upload exception cache succeed.");
				} else {
					cache.markExceptionRecordsFailed();
					TestinLog.debug("Upload exception cache failed.");
				}
			}
		}
	}

	private void uploadCrashCache() throws JSONException {
		// 读取缓存
		LocalCache cache = new LocalCache(context);
		List list = null;
		if ((list = cache.loadCrashRecords()).size() > 0) {
			JSONArray jsonArray = new JSONArray();
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				CacheRecord record = (CacheRecord) iterator.next();
				String type = "";
				String datas = "";
				// Type 10 is sent as submit and type 11 as exception; any other type still adds an
				// item, with an empty type and empty data.
				switch (Integer.valueOf(record.getType())) {
					case 10:
						type = "submit";
						datas = CacheFormat.formatSubmit(record);
						break;
					case 11:
						type = "exception";
						datas = CacheFormat.formatException(record);
						break;
					default:
						break;
				}

				UploadItem uploaditem = new UploadItem();
				uploaditem.setType(type);
				uploaditem.setData(datas);
				jsonArray.put(uploaditem.toJson());
			}

			String submitDatas = jsonArray.toString();
			if (!TextUtils.isEmpty(submitDatas)) {
				// 提交数据
				if (submitData(submitDatas)) {
					// The delete and mark calls take no list: they act on the records loaded above.
					cache.deleteCrashRecords();
					TestinLog.debug("Upload crash cache succeed.");
				} else {
					cache.markCrashRecordsFailed();
					TestinLog.debug("Upload crash cache failed.");
				}
			}
		}
	}

	private void uploadStartStatistic() throws JSONException {
		// 读取缓存
		StartStatCache cache = new StartStatCache(context);
		List list = null;
		if ((list = cache.loadRecords()).size() > 0) {

			JSONArray jsonArray = new JSONArray();
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				// Start-stat records are already UploadItem objects, so they are serialized
				// directly without CacheFormat.
				UploadItem uploaditem = (UploadItem) iterator.next();
				jsonArray.put(uploaditem.toJson());
			}

			String submitDatas = jsonArray.toString();
			if (!TextUtils.isEmpty(submitDatas)) {
				// 提交数据
				if (submitData(submitDatas)) {
					cache.deleteRecords();
					TestinLog.debug("Upload start statistic cache succeed.");
				} else {
					// On failure the batch is marked rather than deleted, so the same records can
					// be loaded again on a later pass.
					cache.markRecordsFailed();
					TestinLog.debug("Upload start statistic cache failed.");
				}
			}
		}

	}

}
