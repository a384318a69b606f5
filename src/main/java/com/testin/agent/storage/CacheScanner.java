package com.testin.agent.storage;

import com.testin.agent.apm.core.AgentThreadFactory;
import com.testin.agent.upload.ExceptionReporter;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Uploads the files left in the cache folder every PERIOD ms: the Tcache_ files, and the Lastsave
 * file once it has reached StorageLimits.maxFileSize. The first pass comes a period after start(),
 * once the storage that starts it is built.
 */
public class CacheScanner implements Runnable {
	private static final long PERIOD = 3000L;
	private static CacheScanner instance;
	private ScheduledExecutorService executor;

	public static synchronized CacheScanner getInstance() {
		if (instance == null)
			instance = new CacheScanner();
		return instance;
	}

	public synchronized void start() {
		// Repeated start calls reuse the one executor.
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor(new AgentThreadFactory());
			// Fixed delay: the next pass starts 3000ms after the last one ends, so passes never
			// overlap.
			executor.scheduleWithFixedDelay(this, PERIOD, PERIOD, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void run() {
		try {
			CacheStorage storage = CacheStorage.getInstance();
			File[] files = new File(storage.cacheDir).listFiles();
			// Null when the folder is missing or unreadable.
			if (files != null) {
				for (File f : files) {
					// A Lastsave below the limit is left to grow through further flushes.
					if (f.getName().startsWith("Tcache_")
							|| (f.getName().equals("Lastsave") && f.length() >= StorageLimits.maxFileSize))
						storage.uploadIfAllowed(f.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			// Caught so one failing pass doesn't cancel every later run.
			ExceptionReporter.report(e);
		}
	}
}
