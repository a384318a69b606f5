package com.testin.agent.storage;

import com.testin.agent.apm.core.AgentThreadFactory;
import com.testin.agent.upload.ExceptionReporter;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Uploads the files of the cache folder: every period ms the Tcache_ files, and on its first pass
 * the Lastsave file an earlier run left. Starts a second after start(), once the storage is built.
 */
public class CacheScanner implements Runnable {
	/** Scan interval in ms; set before the storage is first used. */
	public static long period = 30000L;
	private static CacheScanner instance;
	private ScheduledExecutorService executor;
	private boolean first = true;

	public static synchronized CacheScanner getInstance() {
		if (instance == null)
			instance = new CacheScanner();
		return instance;
	}

	public synchronized void start() {
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor(new AgentThreadFactory());
			executor.scheduleWithFixedDelay(this, 1000L, period, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void run() {
		try {
			CacheStorage storage = CacheStorage.getInstance();
			File[] files = new File(storage.cacheDir).listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.getName().startsWith("Tcache_")
							|| (first && f.getName().equals("Lastsave") && f.length() > 0))
						storage.uploadIfAllowed(f.getAbsolutePath());
				}
			}
			first = false;
		} catch (Exception e) {
			ExceptionReporter.report(e);
		}
	}
}
