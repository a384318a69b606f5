package com.testin.agent.apm.core;

import com.testin.agent.upload.HttpUtil;

/**
 * Sends APM data to the collector.
 */
public class NetworkSender {

	/**
	 * POSTs body to url, gzip-compressed (Content-Encoding: gzip) when gzip is true. Returns true
	 * on a 2xx reply.
	 */
	public boolean send(String url, String body, boolean gzip) {
		// A non-null reply from HttpUtil.post counts as success.
		return HttpUtil.post(url, body, null, 30000, gzip) != null;
	}
}
