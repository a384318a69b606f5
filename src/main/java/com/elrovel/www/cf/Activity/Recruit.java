/*
 * Publishes a recruitment post. onCreate turns the user_role list, passed as JSON in the intent,
 * into one checkbox for each role whose user_type is "1", each tagged with its role id. The user
 * may pick a related project through a chooser started for CHOOSE_PRJ, and its result sets proj_id
 * and the label. On send, once a role is checked and the text is not blank, the checked ids, the
 * text and proj_id go to "trend.add" with trend_type "B".
 */
package com.elrovel.www.cf.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Config;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布招募: 招募的角色 (user_role 中 user_type 为 "1" 的创业者角色)、招募说明, 可关联自己的一个项目 (trend.add, trend_type B)
 */
public class Recruit extends BaseActivity {
    private static final int CHOOSE_PRJ = 1000;
    LinearLayout roles;
    EditText edit_content;
    TextView choose_prj;
    ArrayList<Config> user_role = new ArrayList<Config>();
    ArrayList<CheckBox> checks = new ArrayList<CheckBox>();
    /**
     * Stays 0 when no project was chosen, and 0 is then sent as related1.
     */
    int proj_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recruit);
        BarTintManager.addbar(this);
        roles = (LinearLayout) findViewById(R.id.roles);
        edit_content = (EditText) findViewById(R.id.edit_content);
        choose_prj = (TextView) findViewById(R.id.choose_prj);
        // Without this extra the list stays empty, no checkboxes are built and every send stops at
        // the role check.
        if (getIntent().getStringExtra("user_role") != null) {
            user_role = new Gson().fromJson(getIntent().getStringExtra("user_role"), new TypeToken<ArrayList<Config>>() {
            }.getType());
        }
        for (int i = 0; i < user_role.size(); i++) {
            if ("1".equals(user_role.get(i).getUser_type())) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(user_role.get(i).getName());
                // The tag holds the role id as an Integer, which the send branch copies into
                // demand_user_role.
                checkBox.setTag(user_role.get(i).getId());
                roles.addView(checkBox);
                checks.add(checkBox);
            }
        }
    }

    public void go(View view) {
        switch (view.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.choose_prj:
                // 从我的项目里选一个
                Intent intent = new Intent();
                // Implicit action started for a result with type "A" and the "choose" extra; the
                // returned bundle is read in onActivityResult.
                intent.setAction("android.rioan.cf.tomytweetorall");
                intent.putExtra("type", "A");
                intent.putExtra("choose", "choose");
                startActivityForResult(intent, CHOOSE_PRJ);
                break;
            case R.id.send:
                JSONArray demand_user_role = new JSONArray();
                for (CheckBox checkBox : checks) {
                    if (checkBox.isChecked()) {
                        demand_user_role.put(checkBox.getTag());
                    }
                }
                // Each failed check shows a toast and breaks out of the switch before any request
                // is built.
                if (demand_user_role.length() == 0) {
                    Toast.toast(this, "请选择招募的角色");
                    break;
                }
                // Blank means empty after trim, but the text is sent as typed, without trimming.
                if (edit_content.getText().toString().trim().length() == 0) {
                    Toast.toast(this, "请填写招募说明");
                    break;
                }
                Asycn asycn = new Asycn();
                JSONObject jsonObject = new JSONObject();
                try {
                    // A missing preference gives null, and JSONObject.put with a null value leaves
                    // the key out of the request.
                    jsonObject.put("user_id", getSharedPreferences("user", MODE_PRIVATE).getString("user_id", null));
                    jsonObject.put("user_session", getSharedPreferences("user", MODE_PRIVATE).getString("user_session", null));
                    jsonObject.put("trend_type", "B");
                    jsonObject.put("trend_content", edit_content.getText().toString());
                    jsonObject.put("demand_user_role", demand_user_role);
                    jsonObject.put("related1", proj_id);
                    asycn.request(this, jsonObject, "trend.add");
                    // get() waits for the request task; a null reply or another errcode shows no
                    // message at all.
                    String jsonStr = asycn.execute("").get();
                    // Success is errcode "AAAAAAA", after which the "B" list of MyTweetOrAll is
                    // reloaded.
                    if (jsonStr != null && new JSONObject(jsonStr).getString("errcode").equals("AAAAAAA")) {
                        Toast.toast(this, "发布成功");
                        // 回到我的招募, 重新加载列表
                        MyTweetOrAll.reload(this, "B");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser keeps the previous project; on success the "bundle" extra must carry
        // proj_id and proj_name.
        if (requestCode == CHOOSE_PRJ && resultCode == RESULT_OK) {
            Bundle bundle = data.getBundleExtra("bundle");
            proj_id = bundle.getInt("proj_id");
            choose_prj.setText("关联项目：" + bundle.getString("proj_name"));
        }
    }
}
