package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SystemUtil {
	private static Context context;

	/** Gives the agent the context isWifi() reads; call once before using the agent. */
	public static void init(Context ctx) {
		// Keeps the application context so this static field holds no activity; the given context
		// is used only when it has none.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/** Whether the active network is wifi; false before init(). */
	public static boolean isWifi() {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Only a connected network of TYPE_WIFI counts; mobile, other types or no network give
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The ANDROID_ID, or "NA". */
	public static String getDeviceId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "NA";
	}

	/** The app's versionName, or "NA". */
	public static String getAppVersion(Context ctx) {
		try {
			// Any PackageManager failure, an unknown package included, gives NA like a null
			// versionName.
			String v = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			return v != null ? v : "NA";
		} catch (Exception e) {
			return "NA";
		}
	}

	/** The package that installed the app, or "undefined". */
	public static String getOrigin(Context ctx) {
		try {
			String p = ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
			return p != null ? p : "undefined";
		} catch (Exception e) {
			return "undefined";
		}
	}

	/** The whole file as UTF-8 text, or null. */
	public static String readFile(String path) {
		try {
			// A missing or unreadable file gives null; readAll closes the stream.
			return readAll(new FileInputStream(path));
		} catch (Exception e) {
			return null;
		}
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String readAll(InputStream in) throws IOException {
		try {
			// The whole content is buffered before decoding, so a multibyte character split across
			// two 4096-byte reads still decodes correctly.
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			return buf.toString("UTF-8");
		} finally {
			// Closes the stream even when a read throws.
			in.close();
		}
	}
}
