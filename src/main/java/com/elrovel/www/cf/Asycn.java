/*
 * Sends one signed API call on a background thread and handles the reply on the UI thread. Callers
 * set activity, fields and method with request or list, optionally call setPost("post"), then call
 * execute; doInBackground reads URL, key and secret via ConfigUtils, signs the parameters and
 * sends them as a JSON POST body or a GET query. onPostExecute branches on errcode:
 * EGG0201/EGG0202 store a new app_session and repeat the call, EGG0204 saves the call, runs
 * user.login and replays it with the new user_session, AAAAAAA stores city or config data, and
 * others toast the message. State is shared through the session, files, user and config
 * preferences.
 */
package com.elrovel.www.cf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrovel.www.cf.help.ConfigUtils;
import com.elrovel.www.cf.help.MD5;
import com.elrovel.www.cf.view.ProgressDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Execute arguments are never read, no progress is published, and the result is the raw reply body
 * or null.
 */
public class Asycn extends AsyncTask<String, Integer, String> {
	Activity activity;
	Gson gson;
	Type type;
	JSONObject files;
	ListView listView;
	String post;
	String method;
	/**
	 * Sent and signed as is until the session preferences hold an app_session; onPostExecute
	 * overwrites it when the server returns a new one.
	 */
	String app_session = "aaa";

	private ProgressDialog myProgress;

	String url;

	/**
	 * The stored fields and method are signed and sent, then reused in onPostExecute to repeat or
	 * save the call, so they must be set before execute.
	 */
	public void request(Activity activity,
			JSONObject fields, String method) {
		this.activity = activity;
		files = fields;
		this.method = method;
	}

	public void list(Activity activity, JSONObject fields, String method,
			ListView listView) {
		this.activity = activity;
		files = fields;
		this.method = method;
		this.listView = listView;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		String app_version = "1.2.3";
		String app_key = null;
		String app_Secret = null;
		try {
			// On failure url, app_key and app_Secret stay null; the Toast is shown on the UI
			// thread.
			url = ConfigUtils.getUrlProperties(activity).getProperty("_URL");
			app_key = ConfigUtils.getUrlProperties(activity).getProperty(
					"APP_KEY");
			app_Secret = ConfigUtils.getUrlProperties(activity).getProperty(
					"APP_SECRET");
		} catch (final Exception e) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
		// hh is the 12-hour clock with no AM/PM marker, so 14:05:09 is written 02:05:09; the same
		// string is both signed and sent.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    hh:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"session", Context.MODE_PRIVATE);
		if (sharedPreferences.getString("app_session", null) != null) {
			app_session = sharedPreferences.getString("app_session", null);
		}
		// Signature base: the secret, then each parameter as name followed by value in
		// alphabetical name order, then the secret again; fields uses the same toString text that
		// is sent below.
		String signBase = app_Secret + "app_key" + app_key + "app_session"
				+ app_session + "app_version" + app_version + "fields"
				+ files.toString() + "formatjson" + "method" + method
				+ "sign_methodmd5" + "timestamp" + date + "version" + "1.0"
				+ app_Secret;
		// Double hash: the first MD5 result is uppercased and hashed again, and only that second
		// result, lowercased, is sent as sign.
		String sign = MD5.getMD5Str(signBase);
		sign = sign.toUpperCase();
		sign = MD5.getMD5Str(sign);
		sign = sign.toLowerCase();
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		// Only the exact string post selects POST; null or any other value sends a GET.
		if ("post".equals(post)) {
			HttpPost httpPost = new HttpPost(url);
			JSONObject Json = new JSONObject();
			try {
				Json.put("method", method);
				Json.put("timestamp", date);
				Json.put("format", "json");
				Json.put("version", "1.0");
				Json.put("app_version", app_version);
				Json.put("sign", sign);
				Json.put("app_session", app_session);
				Json.put("sign_method", "md5");
				Json.put("app_key", app_key);
				// fields travels as a JSON string inside the body, not as a nested object,
				// matching the signed text.
				Json.put("fields", files.toString());
				Log.i("Json", "Json" + Json);
				StringEntity s = new StringEntity(Json.toString(), "utf-8");
				s.setContentType("application/json");
				httpPost.setEntity(s);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				Log.i("getStatusCode",
						"getStatusCode"
								+ httpResponse.getStatusLine().getStatusCode());
				// Any other status falls through to the final return null, the same as a network
				// failure.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(
							httpResponse.getEntity(), "utf-8");
					return strResult;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Each value is URL-encoded as UTF-8; URLEncoder turns spaces into plus signs, so
				// the four spaces in the timestamp travel as ++++.
				String urls = url
						+ "?method="
						+ URLEncoder.encode(method, "UTF-8")
						+ "&timestamp="
						+ URLEncoder.encode(date, "UTF-8")
						+ "&format="
						+ URLEncoder.encode("json", "utf-8")
						+ "&version="
						+ URLEncoder.encode("1.0", "utf-8")
						+ "&app_key="
						+ URLEncoder.encode(app_key, "utf-8")
						+ "&app_version="
						+ URLEncoder.encode(app_version, "utf-8")
						+ "&app_session="
						+ URLEncoder.encode(app_session, "utf-8")
						+ "&sign_method="
						+ URLEncoder.encode("md5", "utf-8")
						+ "&fields="
						+ URLEncoder.encode(files.toString(), "utf-8")
						+ "&sign=" + URLEncoder.encode(sign, "utf-8");
				Log.i("files", "files" + files.toString());
				HttpGet httpGet = new HttpGet(urls);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(
							httpResponse.getEntity(), "utf-8");
					return strResult;
				}
			} catch (Exception e) {

			}
		}
		// Reached after a non-200 status or any caught exception, including a connect or read
		// timeout of 10 seconds; onPostExecute treats null as no connection.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {

		Log.i("result", "result\n" + result + "\n");
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				// Reading errcode throws JSONException if the reply lacks it; that is caught below
				// and printed, and nothing is shown to the user.
				if (json.get("errcode").toString().equals("EGG0201")
						|| json.get("errcode").toString()
								.equals("EGG0202")) {
					JSONObject data = (JSONObject) json.get("data");
					// The new app_session is committed before the retry starts so the retry's
					// doInBackground reads it from the preferences.
					app_session = data.get("app_session").toString();
					SharedPreferences sharedPreferences = activity
							.getSharedPreferences("session", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("app_session", app_session);
					editor.commit();
					// The retry is set up with request only, so post stays null and it goes out as
					// GET.
					Asycn retry = new Asycn();
					retry.request(activity, files, method);
					retry.execute("");

				} else if (json.get("errcode").toString()
						.equals("EGG0204")) {

					// The pending fields and method are saved in the files preferences so the
					// login callback can rebuild the call after this task ends.
					final SharedPreferences filesshared = activity
							.getSharedPreferences("files", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor2 = filesshared.edit();
					editor2.putString("files", files.toString());
					editor2.putString("method", method);
					editor2.commit();
					final TelephonyManager tm = (TelephonyManager) activity
							.getSystemService(Activity.TELEPHONY_SERVICE);
					SharedPreferences sharedPreferences = activity
							.getSharedPreferences("user", Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor = sharedPreferences.edit();
					// json is reused for the login fields; a user_id or push_token never stored is
					// null, and JSONObject.put with null leaves that key out.
					json = new JSONObject();
					json.put("type_online", "A");
					json.put("type_login", "B");
					Log.i("imei", "" + tm.getDeviceId());
					// With no device id a fixed twelve-digit value is sent instead.
					if (tm.getDeviceId() == null) {
						Log.i("imei", "" + tm.getDeviceId());
						json.put("device", "111111111111");
					} else {
						json.put("device", tm.getDeviceId());
					}
					json.put("user_id",
							sharedPreferences.getString("user_id", null));
					// A nick name never stored, or equal to the user id, is sent as empty.
					if (sharedPreferences.getString("nick_name", "").equals(
							sharedPreferences.getString("user_id", null))) {
						json.put("nick_name", "");
					} else {
						json.put("nick_name",
								sharedPreferences.getString("nick_name", ""));
					}
					json.put("push_app", "B");
					json.put("push_product", "B");
					json.put("push_token",
							sharedPreferences.getString("push_token", null));
					// The login's reply comes to its own onPostExecute, so the UI thread does not
					// wait for it; a failed login (null) is left to super's message.
					Asycn login = new Asycn() {
						@Override
						protected void onPostExecute(String reply) {
							super.onPostExecute(reply);
							try {
								if (reply == null) {
									return;
								}
								JSONObject json = new JSONObject(reply);

								// Only this errcode from user.login stores user_session and
								// replays the saved call; any other reply ends after super's
								// handling.
								if ("AAAAAAA".equals(json.get("errcode")
										.toString())) {
									JSONObject loginData = new JSONObject(json
											.getString("data"));
									editor.putString("user_session", loginData
											.getString("user_session"));
									editor.commit();
									Asycn replay = new Asycn();
									// The replay is rebuilt from the files preferences with
									// user_session added to its fields, and goes out as GET.
									json = new JSONObject(filesshared.getString(
											"files", null));
									json.put("user_session",
											loginData.getString("user_session"));
									replay.request(activity, json,
											filesshared.getString("method", null));
									replay.execute("");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
					login.request(activity, json,
							"user.login");
					login.execute("");

				} else if (json.get("errcode").toString()
						.equals("AAAAAAA")) {
					if (method.equals("city.get_list")) {
						SharedPreferences sharedPreferences = activity
								.getSharedPreferences("config", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						editor.putString("city",
								json.getString("data"));
						editor.commit();
					} else if (method.equals("config.get_list")) {
						SharedPreferences sharedPreferences = activity
								.getSharedPreferences("config", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						// Each listed key must exist or getString throws JSONException, and since
						// commit comes last none of the values is saved.
						JSONObject data = (JSONObject) json.get("data");
						editor.putString("user_role",
								data.getString("user_role"));
						editor.putString("pioneer_state",
								data.getString("pioneer_state"));
						editor.putString("investment_state",
								data.getString("investment_state"));
						editor.putString("investment_area",
								data.getString("investment_area"));
						editor.putString("service_support",
								data.getString("service_support"));
						editor.putString("proj_progress",
								data.getString("proj_progress"));
						editor.putString("touzi_jibe",
								data.getString("touzi_jibe"));
						editor.commit();
					}
				} else {
					// Any other errcode shows the server's message; a reply without message throws
					// and is only printed.
					Toast.makeText(activity, json.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A null result, from a network failure or a non-200 status, shows a fixed
			// connection-failure message.
			Toast.makeText(activity, "无法连接服务器", Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}

	public String getPost() {
		return post;
	}

	/**
	 * Must be called before execute, since doInBackground reads post to choose POST or GET.
	 */
	public void setPost(String methodPost) {
		this.post = methodPost;
	}

}
