/*
 * Reports whether the active network is connected, false when the connectivity service or active
 * network is missing, and builds collector URLs from the configured base.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.upload.AgentConfig;

public class NetworkUtil {

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The collector base URL of AgentConfig.config plus path. */
	public static String buildUrl(String path) {
		// Throws NullPointerException if AgentConfig.config has not been set.
		return AgentConfig.config.collectorUrl + path;
	}
}
