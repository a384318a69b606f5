package com.testin.agent.upload;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The agent's configuration, set by the caller before use.
 */
public class AgentConfig {
	/** Must be set before the storage uploads or the scheduler runs. */
	public static Config config;
	/** Uploads APM files even when background reporting is off. */
	public static boolean forceReport = false;
	/** Metric buffers attached to every network record. */
	public static MetricBuffer iacs = new MetricBuffer();
	public static MetricBuffer tacs = new MetricBuffer();

	public static class Config {
		/** Base URL of the crash collector; "/cpi/crash" is appended to it. */
		public String collectorUrl;
		/**
		 * Defaults to "" rather than null.
		 */
		public String appChannel = "";
		public boolean reportOnBack = true;
		public boolean reportOnlyWifi = false;

		public Config(String collectorUrl) {
			this.collectorUrl = collectorUrl;
		}

		public boolean isReportOnBack() {
			return reportOnBack;
		}

		public boolean isReportOnlyWifi() {
			return reportOnlyWifi;
		}

		public String getAppChannel() {
			return appChannel;
		}
	}

	/**
	 * Time-stamped metric samples; keeps the last MAX_SAMPLES.
	 */
	public static class MetricBuffer {
		/** A snapshot holds the samples of this many ms up to its time. */
		private static final long WINDOW = 60000L;
		/**
		 * The oldest samples drop once 100 are held, even if they are still inside WINDOW.
		 */
		private static final int MAX_SAMPLES = 100;
		private final LinkedList<Object[]> samples = new LinkedList<Object[]>();

		/** Adds a sample (a number, String, JSONObject or JSONArray) taken now. */
		public synchronized void add(Object value) {
			// The time is boxed as Long and snapshot casts it back; both methods are synchronized,
			// so samples can be added from any thread.
			samples.add(new Object[] { System.currentTimeMillis(), value });
			if (samples.size() > MAX_SAMPLES)
				samples.removeFirst();
		}

		/** The values sampled in the WINDOW ms up to ts, oldest first. */
		public synchronized List<Object> snapshot(long ts) {
			List<Object> list = new ArrayList<Object>();
			for (Object[] sample : samples) {
				long t = (Long) sample[0];
				// The window is (ts - 60000, ts], e.g. ts 100000 keeps 40001 to 100000 but not
				// 40000.
				if (t <= ts && t > ts - WINDOW)
					list.add(sample[1]);
			}
			return list;
		}
	}
}
