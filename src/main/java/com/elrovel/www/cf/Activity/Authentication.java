/*
 * Submits the entered real name and ID card number with user.modify type B. On success it stores
 * the returned verify_status in the user preferences and closes. onClick checks both fields before
 * sending, and go handles only the back button.
 */
package com.elrovel.www.cf.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.Toast;

import org.json.JSONObject;

/**
 * 身份认证: 提交真实姓名和身份证号(user.modify type B), 之后 verify_status 为 2 (审核中).
 */
public class Authentication extends BaseActivity {
    EditText real_name, id_card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication);
        BarTintManager.addbar(this);
        real_name = (EditText) findViewById(R.id.real_name);
        id_card = (EditText) findViewById(R.id.id_card);
    }

    public void go(View view) {
        if (view.getId() == R.id.goback) {
            finish();
        }
    }

    public void onClick(View view) {
        // Only exactly empty text is rejected; input made only of spaces is still sent.
        if ("".equals(real_name.getText().toString())) {
            Toast.toast(Authentication.this, "请输入真实姓名");
        } else if ("".equals(id_card.getText().toString())) {
            Toast.toast(Authentication.this, "请输入身份证号");
        } else {
            // user_id and user_session are read from the user preferences that login fills; if
            // either is missing, put with a null value leaves that key out of the request.
            SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
            Asycn asycn = new Asycn();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "B");
                jsonObject.put("user_id", user.getString("user_id", null));
                jsonObject.put("user_session", user.getString("user_session", null));
                jsonObject.put("real_name", real_name.getText().toString());
                jsonObject.put("id_card", id_card.getText().toString());
                asycn.request(Authentication.this, jsonObject, "user.modify");
                // Waits on get() for the response; a null result or an errcode other than AAAAAAA
                // keeps the screen open with no message.
                String result = asycn.execute("").get();
                if (result != null) {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("errcode").equals("AAAAAAA")) {
                        // verify_status comes from the response's data rather than being set
                        // locally, so the stored value is the server's answer.
                        user.edit().putInt("verify_status", json.getJSONObject("data").getInt("verify_status")).commit();
                        Toast.toast(Authentication.this, "已提交，请等待审核");
                        finish();
                    }
                }
            } catch (Exception e) {
                // Any failure, including bad JSON or a failed request, is only printed.
                e.printStackTrace();
            }
        }
    }
}
