/*
 * Gathers device and app identity into a lazily created singleton and turns it, along with screen
 * size, channel, location and fixed version fields, into a hand-built JSON object string. The
 * constructor reads the identity fields once from the first context passed to getInstance, but
 * origin is read again on every getInstance call. screenWidth and screenHeight are static and are
 * read each time toJson runs, so they must be set before serializing.
 */
package com.testin.agent.device;

import android.content.Context;
import android.os.Build;

import com.testin.agent.upload.AgentConfig;
import com.testin.agent.util.LocationUtil;
import com.testin.agent.util.SystemUtil;

/**
 * 手机设备信息
 * 
 */
public class DeviceInfo {
	private static DeviceInfo instance;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * "NA" is kept only until the constructor overwrites it, and the constructor sets every one of
	 * these fields.
	 */
	private String deviceId = "NA";
	private String appVersion = "NA";
	private String osVersion = "NA";
	private String deviceModel = "NA";
	private String packageName = "NA";
	private String origin = "undefined";
	private Context context = null;

	private DeviceInfo(Context ctx) {
		deviceId = SystemUtil.getDeviceId(ctx);
		appVersion = SystemUtil.getAppVersion(ctx);
		osVersion = Build.VERSION.RELEASE;
		deviceModel = Build.BRAND + "/" + Build.MODEL;
		packageName = ctx.getPackageName();
		context = ctx;
	}

	public static DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		instance.origin = SystemUtil.getOrigin(context);

		return instance;
	}

	public String toJson() {

		StringBuffer sb = new StringBuffer();
		// When no agent config has been loaded, the channel is written as an empty quoted string
		// rather than being left out.
		String appChannel = AgentConfig.config != null ? AgentConfig.config
				.getAppChannel() : "";
		sb.append("{");
		sb.append("\"und\":").append("\"" + deviceId + "\"");
		sb.append(",");
		sb.append("\"av\":").append("\"" + appVersion + "\"");
		sb.append(",");
		sb.append("\"ov\":").append("\"" + osVersion + "\"");
		sb.append(",");
		sb.append("\"mt\":").append("\"" + deviceModel + "\"");
		sb.append(",");
		sb.append("\"chid\":").append("\"" + appChannel + "\"");
		sb.append(",");
		sb.append("\"pgn\":").append("\"" + packageName + "\"");
		sb.append(",");
		sb.append("\"ori\":").append("\"" + origin + "\"");
		sb.append(",");
		// Screen sizes are written as quoted strings, for example "sh":"1920", while "on" is
		// written as the bare number 1.
		sb.append("\"sh\":").append("\"" + DeviceInfo.screenHeight + "\"");
		sb.append(",");
		sb.append("\"sw\":").append("\"" + DeviceInfo.screenWidth + "\"");
		sb.append(",");
		sb.append("\"sv\":").append("\"2.0.5\"");
		sb.append(",");
		sb.append("\"on\":").append("1");
		sb.append(",");
		sb.append("\"pro\":").append("\"5.1\"");
		// Longitude and latitude go into a nested object of unquoted numbers,
		// "loc":{"lot":x,"lat":y}, which is placed after the fixed fields and before the closing
		// brace.
		if (context != null) {
			sb.append(",");
			sb.append("\"loc\":");
			sb.append("{");
			sb.append("\"lot\":").append(LocationUtil.getInstance(context).getLongitude());
			sb.append(",");
			sb.append("\"lat\":").append(LocationUtil.getInstance(context).getLatitude());
			sb.append("}");
		}
		sb.append("}");
		return sb.toString();
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getPackageName() {
		return packageName;
	}
}
