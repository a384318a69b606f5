/*
 * Sends a JSON body by HTTP POST, optionally gzip-compressed, and returns the reply text. Any
 * failure, whether in connecting, writing, reading or from a non-2xx status, yields null.
 */
package com.testin.agent.upload;

import com.testin.agent.util.SystemUtil;
import com.testin.agent.util.TestinLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * POSTs JSON text to the collector.
 */
public class HttpUtil {

	/**
	 * POSTs body to url with the action in the "Action" header; returns the reply body on a 2xx
	 * status, otherwise null.
	 */
	public static String post(String url, String body, String action, int timeoutMs) {
		// Plain uploads send the body uncompressed.
		return post(url, body, action, timeoutMs, false);
	}

	public static String post(String url, String body, String action, int timeoutMs, boolean gzip) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (action != null)
				conn.setRequestProperty("Action", action);
			// Headers must be set before getOutputStream(), which opens the connection.
			if (gzip)
				conn.setRequestProperty("Content-Encoding", "gzip");
			OutputStream out = conn.getOutputStream();
			if (gzip)
				out = new GZIPOutputStream(out);
			out.write(body.getBytes("UTF-8"));
			// Closing the gzip stream writes its trailer and closes the connection's stream
			// beneath it, and that must happen before the status is read.
			out.close();
			int code = conn.getResponseCode();
			// Only 200 to 299 counts as success, e.g. 204 returns the empty reply text while 404
			// or 500 return null.
			if (code < 200 || code >= 300) {
				TestinLog.warn("POST " + url + " answered " + code);
				return null;
			}
			// readAll closes the input stream once it has read the whole reply.
			return SystemUtil.readAll(conn.getInputStream());
		} catch (Exception e) {
			ExceptionReporter.report(e);
			return null;
		} finally {
			// Disconnects on every path, including after an exception.
			if (conn != null)
				conn.disconnect();
		}
	}
}
