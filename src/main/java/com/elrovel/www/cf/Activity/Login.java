/*
 * Signs a user in either with phone and password or through a WEIXIN or SINA account authorized
 * with Umeng. Both routes run on a background thread and meet in login, which sends user.login and
 * then user.get, stores the profile in the user preferences and opens MainActivity. myProgress is
 * shown before each thread starts and dismissed after its try block. The messagelist extra from
 * the launching intent is passed on to Register or MainActivity.
 */
package com.elrovel.www.cf.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.Des;
import com.elrovel.www.cf.help.Toast;
import com.elrovel.www.cf.view.ProgressDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONObject;

/**
 * 登录: 手机号和密码同注册一样经 sys.auth 加密后 user.login(type_login A); 微信/微博授权后按第三方账号登录(type_login C),
 * 服务器不认识的第三方账号去注册页绑定手机号. 成功后同注册一样保存用户信息并进入主页.
 */
public class Login extends BaseActivity {
    EditText phone, pwd;
    /**
     * A new instance is created before every request in tologin and login.
     */
    Asycn asycn;
    /**
     * Shared by both sign-in routes; each one overwrites it when it shows a new dialog.
     */
    private ProgressDialog myProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        BarTintManager.addbar(this);
        phone = (EditText) findViewById(R.id.phone);
        pwd = (EditText) findViewById(R.id.pwdEt);
    }

    public void go(View view) {
        switch (view.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.register:
                startActivity(new Intent(this, Register.class).putExtra("messagelist", getIntent().getStringExtra("messagelist")));
                break;
            case R.id.forget:
                startActivity(new Intent(this, ForgetPwd.class));
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subBtn:
                // Only exactly empty fields are rejected; the dialog and thread start only once
                // both fields are filled.
                if ("".equals(phone.getText().toString())) {
                    Toast.toast(Login.this, "请输入手机号码");
                } else if ("".equals(pwd.getText().toString())) {
                    Toast.toast(Login.this, "请输入密码");
                } else {
                    myProgress = ProgressDialog.show(Login.this, "");
                    new Thread(tologin).start();
                }
                break;
            case R.id.weixin:
                third(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.weibo:
                third(SHARE_MEDIA.SINA);
                break;
        }
    }

    /**
     * Makes two round trips. sys.auth returns an auth_token; then phone, password and token are
     * packed as JSON and passed to Des.encryptDES with the token's first 8 characters and the
     * whole token. That result is sent as pwd.
     */
    Runnable tologin = new Runnable() {
        @Override
        public void run() {
            try {
                asycn = new Asycn();
                asycn.request(Login.this, new JSONObject(), "sys.auth");
                // A null response or a missing data object throws here, which ends the attempt
                // before user.login.
                JSONObject data = new JSONObject(asycn.execute("").get()).getJSONObject("data");
                // A token shorter than 8 characters makes substring throw and ends the attempt the
                // same way.
                String auth_token = data.getString("auth_token");
                JSONObject json = new JSONObject();
                json.put("auth_token", auth_token);
                json.put("phone", phone.getText().toString());
                json.put("pwd", pwd.getText().toString());
                json.put("nick_name", "");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type_online", "A");
                jsonObject.put("type_login", "A");
                jsonObject.put("phone", phone.getText().toString());
                jsonObject.put("pwd", Des.encryptDES(json.toString(), auth_token.substring(0, 8), auth_token));
                jsonObject.put("auth_token", auth_token);
                // The typed password is also passed so that login can store it under pwd.
                login(jsonObject, pwd.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after success and after any caught exception.
            myProgress.dismiss();
        }
    };

    private void third(SHARE_MEDIA platform) {
        // doOauthVerify authorizes first; its onComplete then asks getPlatformInfo for the
        // profile, which arrives in infoListener.
        UMShareAPI.get(this).doOauthVerify(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                UMShareAPI.get(Login.this).getPlatformInfo(Login.this, platform, infoListener);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.toast(Login.this, "授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Toast.toast(Login.this, "授权取消");
            }
        });
    }

    private UMAuthListener infoListener = new UMAuthListener() {
        // The uid from info is the third_token; screen_name and profile_image_url are used only
        // when Register is opened.
        @Override
        public void onComplete(final SHARE_MEDIA platform, int action, final Map<String, String> info) {
            myProgress = ProgressDialog.show(Login.this, "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type_online", "A");
                        jsonObject.put("type_login", "C");
                        jsonObject.put("third_type", platform.toString());
                        jsonObject.put("third_token", info.get("uid"));
                        // login returns the errcode. EGG0307 opens Register with the platform
                        // profile and token; any other failure just ends the attempt.
                        if ("EGG0307".equals(login(jsonObject, null))) {
                            Intent intent = new Intent(Login.this, Register.class);
                            intent.putExtra("nick_name", info.get("screen_name"));
                            intent.putExtra("user_image", info.get("profile_image_url"));
                            intent.putExtra("third_type", platform.toString());
                            intent.putExtra("third_token", info.get("uid"));
                            intent.putExtra("messagelist", getIntent().getStringExtra("messagelist"));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    myProgress.dismiss();
                }
            }).start();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.toast(Login.this, "授权失败");
        }

        // Cancelling the profile fetch shows nothing, unlike cancelling authorization.
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * user.login; 成功时同注册一样存 user_id、user_type、user_session 和 user.get 的资料, 进入主页. 返回 errcode.
     */
    private String login(JSONObject jsonObject, String password) throws Exception {
        // Called on a worker thread; it waits on get() for each response and starts MainActivity
        // from there.
        asycn = new Asycn();
        asycn.request(Login.this, jsonObject, "user.login");
        JSONObject json = new JSONObject(asycn.execute("").get());
        // A failed login returns its errcode before anything is stored.
        if (!json.getString("errcode").equals("AAAAAAA")) {
            return json.getString("errcode");
        }
        JSONObject data = json.getJSONObject("data");
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        // Edits stay uncommitted until the end. If user.get fails, the id, type and session are
        // not committed, MainActivity is not opened, and user.get's errcode is returned.
        SharedPreferences.Editor editor = user.edit();
        editor.putString("user_id", data.getString("user_id"));
        editor.putString("user_type", data.getString("user_type"));
        editor.putString("user_session", data.getString("user_session"));
        asycn = new Asycn();
        json = new JSONObject();
        json.put("viewed_user_id", data.getString("user_id"));
        asycn.request(Login.this, json, "user.get");
        json = new JSONObject(asycn.execute("").get());
        if (json.getString("errcode").equals("AAAAAAA")) {
            JSONObject user1 = json.getJSONObject("data").getJSONObject("user");
            JSONObject detail = json.getJSONObject("data").getJSONObject("detail");
            // An empty nick_name falls back to the numeric user_id; for example, 1024 is stored as
            // "1024".
            if (user1.getString("nick_name").length() > 0) {
                editor.putString("nick_name", user1.getString("nick_name"));
            } else {
                editor.putString("nick_name", user1.getInt("user_id") + "");
            }
            // Null for third-party logins, so only password logins store pwd.
            if (password != null) {
                editor.putString("pwd", password);
            }
            editor.putBoolean("is_investor_can", user1.getBoolean("is_investor_can"));
            editor.putBoolean("is_partner_can", user1.getBoolean("is_partner_can"));
            editor.putInt("verify_status", user1.getInt("verify_status"));
            // Each listed key is read with getString; a missing key throws JSONException out of
            // login, so nothing is committed.
            for (String key : new String[]{"user_image", "user_sign", "bgd_image", "user_role", "user_type", "view_count",
                    "follow_count", "fans_count", "proj_folwcount", "participate_count", "invest_count"}) {
                editor.putString(key, user1.getString(key));
            }
            for (String key : new String[]{"pioneer_state", "investment_state", "investment_area", "service_support",
                    "work_year", "position", "co_name", "school"}) {
                editor.putString(key, detail.getString(key));
            }
            // The server's common_area is stored under city.
            editor.putString("city", detail.getString("common_area"));
            editor.commit();
            Intent intent = new Intent(Login.this, MainActivity.class);
            intent.putExtra("messagelist", getIntent().getStringExtra("messagelist"));
            // CLEAR_TOP removes the activities above an existing MainActivity in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // At this point json holds the user.get response, so success returns that errcode.
        return json.getString("errcode");
    }
}
