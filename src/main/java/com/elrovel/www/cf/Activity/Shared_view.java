/*
 * Shows a preview of the item stored in the "shared" preferences (image, title, content) with a
 * box for the user's note, and sends it as a "sys.share" request when the send button is pressed.
 * When the reply's errcode matches, the flow splits on the launching intent. If it has a "contact"
 * extra, a local chat notice is written and NoticeChatActivity opens. Otherwise MainActivity
 * starts with a "share" extra. Both paths then close this screen. onCreate must run first, because
 * go and insertLocalShareNotice read the intent, the two preference files and the preview views it
 * sets up.
 */
package com.elrovel.www.cf.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Constants;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.db.DB_UserChat;
import com.elrovel.www.cf.db.DB_UserSendId;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享上传
 *
 */
public class Shared_view extends Activity {

	LinearLayout shared_layout;
	GridView gridView;
	TextView shared_name, shared_content, title;
	ImageView shared_logo;
	EditText edit_tucao;
	LinearLayout tb;
	/**
	 * user supplies the signed-in user_id; shared supplies the item's type, title, shareContent,
	 * imaUrl and int id.
	 */
	SharedPreferences user;
	SharedPreferences shared;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic);
		BarTintManager.addbar(this);
		shared = getSharedPreferences("shared", Context.MODE_PRIVATE);
		user = getSharedPreferences("user", Context.MODE_PRIVATE);
		title = (TextView) findViewById(R.id.title);
		gridView = (GridView) findViewById(R.id.grid);
		shared_layout = (LinearLayout) findViewById(R.id.shared_layout);
		shared_name = (TextView) findViewById(R.id.shared_name);
		shared_content = (TextView) findViewById(R.id.shared_content);
		tb = (LinearLayout) findViewById(R.id.tb);
		shared_logo = (ImageView) findViewById(R.id.shared_logo);
		edit_tucao = (EditText) findViewById(R.id.edit_tucao);
		edit_tucao.setHint("这一刻的想法...");
		// The dynamic layout's grid and tb sections are hidden so that only the share preview and
		// note box show.
		gridView.setVisibility(View.GONE);
		intent = getIntent();
		tb.setVisibility(View.GONE);
		shared_layout.setVisibility(View.VISIBLE);
		title.setText("分享");
		// The preview fields come straight from the shared preferences; a missing key gives null.
		ImageLoader.getInstance().displayImage(shared.getString("imaUrl", null), shared_logo);
		shared_name.setText(shared.getString("title", null));
		shared_content.setText(shared.getString("shareContent", null));
	}

	/**
	 * Click handler for the layout's buttons, chosen by view id: goback closes the screen and send
	 * posts the share.
	 */
	public void go(View view) {
		switch (view.getId()) {

			case R.id.goback:
			finish();
			break;

			case R.id.send:
			Asycn asycn = new Asycn() {
				@Override
				protected void onPostExecute(String jsonStr) {
					super.onPostExecute(jsonStr);
					try {
						// A null reply leaves the screen open with nothing sent on.
						if (jsonStr != null) {
							JSONObject json = new JSONObject(jsonStr);
							// Any other errcode leaves the screen open, and a reply without
							// errcode throws a JSONException that is caught and printed below.
							if (json.getString("errcode").equals("AAAAAAA")) {
								if (intent.getStringExtra("contact") != null){
									// The local chat records are written before the chat screen
									// starts.
									insertLocalShareNotice();
									Intent i = new Intent(Shared_view.this, NoticeChatActivity.class);
									i.putExtra("notice_type", "E");
									i.putExtra("recv_user_id", user.getString("user_id", ""));
									// The contact id is passed on as a string, so a missing
									// contact_id extra becomes "0".
									i.putExtra("send_user_id", "" + intent.getIntExtra("contact_id", 0));
									startActivity(i);
									finish();
								} else {
									Intent i = new Intent(Shared_view.this, MainActivity.class);
									i.putExtra("share", "share");
									startActivity(i);
									finish();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("scence_type", intent.getStringExtra("scence_type"));
				// Scene "D" also names the receiving contact, with receive_id falling back to 0 if
				// contact_id is absent.
				if (intent.getStringExtra("scence_type").equals("D")) {
					jsonObject.put("share_id", user.getString("user_id", ""));
					jsonObject.put("recvive_type", "A");
					jsonObject.put("receive_id", intent.getIntExtra("contact_id", 0));
				}
				jsonObject.put("msg_type", shared.getString("type", ""));
				jsonObject.put("related1", edit_tucao.getText().toString());
				jsonObject.put("title", shared_name.getText().toString());
				// Type "F" replaces the shown title with "动态", and insertLocalShareNotice applies
				// the same rule to notice_content.
				if(shared.getString("type", "").equals("F"))
				jsonObject.put("title", "动态");
				jsonObject.put("desc", shared_content.getText().toString());
				jsonObject.put("imageurl", shared.getString("imaUrl",null));
				jsonObject.put("msg_id", shared.getInt("id",0));
				jsonObject.put("share_id", user.getString("user_id", ""));
				// The request is configured first and only sent by the execute call after it.
				asycn.request(this, jsonObject, "sys.share");
				// The request runs off the UI thread; the reply is read when it arrives.
				asycn.execute("");
			} catch (JSONException e) {
			e.printStackTrace();
		}
		break;

		default:
		break;
	}
}
/**
 * Sets Constants.user_chat_name, builds one ContentValues row from the intent, the preferences and
 * the preview text, and writes it to DB_UserChat. It writes the same row to DB_UserSendId only for
 * a contact that table does not yet list.
 */
private void insertLocalShareNotice() {
	Log.e("share-type",shared.getString("type", ""));
	// Example: an empty contact_name with contact_id 7 makes the chat name "7".
	if (TextUtils.isEmpty(intent.getStringExtra("contact_name"))) {
		Constants.user_chat_name = "" + intent.getIntExtra("contact_id", 0);
	} else {
		Constants.user_chat_name = intent.getStringExtra("contact_name");
	}
	DB_UserSendId userSendIdDB = new DB_UserSendId(this);
	DB_UserChat db_userChat = new DB_UserChat(this);
	ContentValues values = new ContentValues();
	values.put("recv_user_id", user.getString("user_id", null));
	values.put("notice_type", "E");
	values.put("chat_type", "E");
	// Share type maps to trend_type as A→D, B→A, E→B, F→C, C→F, D→G. Any other type leaves
	// trend_type out of the row.
	if (shared.getString("type", "").equals("A")) {
		values.put("trend_type", "D");
	} else if (shared.getString("type", "").equals("B")) {
		values.put("trend_type", "A");
	} else if (shared.getString("type", "").equals("E")) {
		values.put("trend_type", "B");
	} else if (shared.getString("type", "").equals("F")) {
		values.put("trend_type", "C");
	} else if (shared.getString("type", "").equals("C")) {
		values.put("trend_type", "F");
	} else if (shared.getString("type", "").equals("D")) {
		values.put("trend_type", "G");
	}
	 if(shared.getString("type", "").equals("F"))
	  values.put("notice_content", "动态");
	 else
		 values.put("notice_content", shared_name.getText().toString());
		
	values.put("notice_url", shared.getString("imaUrl",null));
	values.put("send_user_id", intent.getIntExtra("contact_id", 0));
	values.put("send_nick_name", intent.getStringExtra("contact_name"));
	values.put("send_user_image", intent.getStringExtra("contact_image"));
	values.put("related1", shared.getInt("id",0));
	values.put("related2", shared_content.getText().toString());
	// These flags are stored as the string "true", while is_self below is a boolean.
	values.put("Is_Receive", "true");
	values.put("Is_Read", "true");
	values.put("Is_Pushed", "true");
	values.put("create_time", DateUtils.getLocalDate());
	values.put("net_notice_id", "111");
	values.put("local_time", DateUtils.getLocalTime());
	values.put("is_self", true);
	Log.e("share_notice", values.toString());
	db_userChat.Insert(values);

	// The lookup uses the own user_id and the contact id as a string, so a repeated share with the
	// same contact adds no second DB_UserSendId row.
	if (!userSendIdDB.isHaveSomeOne(user.getString("user_id", null), "" + intent.getIntExtra("contact_id", 0))) {
		userSendIdDB.Insert(values);
	}
}
}
