/*
 * Runs the sign-up screen, which also binds a phone number to an account coming from a third-party
 * login when the launching intent carries nick_name. Tapping code1 sends sms.send. When the
 * errcode matches, it stores sms_key and starts a 60-second countdown that a Timer feeds to
 * handler for the button label. Tapping subBtn validates the form and runs toregister on a worker
 * thread. That thread calls sys.auth, user.add and user.get in turn, blocking on each, and saves
 * the returned account and profile into the "user" preferences before opening MainActivity. The
 * fields jsonObject, json, data and asycn are reused across these steps.
 */
package com.elrovel.www.cf.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.Des;
import com.elrovel.www.cf.help.Toast;
import com.elrovel.www.cf.view.ProgressDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActivity{
    EditText phone,pwd,name;
    TextView title;
    Button subBtn,code1;
    CheckBox cy,tz;
    EditText  code;
    Asycn asycn;
    JSONObject jsonObject;
    JSONObject json;
    Intent intent;
    JSONObject data;
    /**
     * Key returned inside data by a successful sms.send; it stays null until then and is sent as
     * sms_key with user.add.
     */
    String sms_key=null;
    private Timer timer;
    /**
     * Seconds left on the resend countdown; reset to 60 on each successful send and decremented
     * once per timer tick.
     */
    int jishi=60;
    /**
     * Third-party login values read from the launching intent; user_image, third_type and
     * third_token are added to user.add only in bind mode.
     */
    String nick_name,user_image,third_type,third_token;
    /**
     * Set to 1 by the first successful sms.send and never reset, so one successful send unlocks
     * submission for the life of the screen; subBtn refuses to submit while it is 0.
     */
    int sms_sent=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.register);
        super.onCreate(savedInstanceState);
        phone= (EditText) findViewById(R.id.phone);
        pwd= (EditText) findViewById(R.id.pwdEt);
        name= (EditText) findViewById(R.id.name);
        title= (TextView) findViewById(R.id.title);
        subBtn= (Button) findViewById(R.id.subBtn);
        cy= (CheckBox) findViewById(R.id.cy);
        tz= (CheckBox) findViewById(R.id.tz);
        code1= (Button) findViewById(R.id.code1);
        code= (EditText) findViewById(R.id.code);
        // Kept as a field because toregister later reads its nick_name and messagelist extras on
        // the worker thread.
        intent=getIntent();
        user_image=intent.getStringExtra("user_image");
        third_type=intent.getStringExtra("third_type");
        third_token=intent.getStringExtra("third_token");
        nick_name=intent.getStringExtra("nick_name");
        name.setText(nick_name);

        // A nick_name extra switches the screen into bind mode: the title and button read "bind
        // phone number" and "bind", and toregister adds the third-party fields.
        if (intent.getStringExtra("nick_name")!=null){
            title.setText("绑定手机号");
            subBtn.setText("绑定");
            name.setText(intent.getStringExtra("nick_name"));
        }
    }

    /**
     * Click handler for the two type checkboxes; checking one clears the other so at most one is
     * set, but unchecking can leave both clear, which onClick then rejects.
     */
    public void checkBox(View view){
        switch (view.getId()){
            case R.id.cy:
                if (cy.isChecked()){
                    tz.setChecked(false);
                }
                break;
            case R.id.tz:
                if (tz.isChecked()){
                    cy.setChecked(false);
                }
                break;
        }
    }
    /**
     * goback closes the screen; ysxy starts whatever activity handles that implicit action string.
     */
    public void go(View view){
        if (view.getId()==R.id.goback){
            finish();
        }else if (view.getId()==R.id.ysxy){
            Intent intent=new Intent();
            intent.setAction("android.rioan.cf.toystk");
            startActivity(intent);
        }

    }
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.subBtn:
                // Checks run in this order and only the first failure is shown, so an empty code
                // field is reported before a missing SMS send.
                if (!cy.isChecked() && !tz.isChecked()){
                  Toast.toast(Register.this,"请选择类型");
                }else if ("".equals(name.getText().toString())){
                    Toast.toast(Register.this,"请输入姓名");
                }else if ("".equals(phone.getText().toString())){
                    Toast.toast(Register.this,"请输入手机号码");
                }else if ("".equals(code.getText().toString())){
                    Toast.toast(Register.this,"请输入验证码");
                }else if ("".equals(pwd.getText().toString())){
                    Toast.toast(Register.this,"请输入密码");
                }else if(sms_sent==0){
                    Toast.toast(Register.this,"请获取验证码");
                }else {
                    // The dialog stays up until toregister dismisses it on one of its exit paths.
                    myProgress = ProgressDialog.show(Register.this, "");
                    myProgress.show();
                    // Registration blocks on network replies with get(), so it runs off the main
                    // thread.
                    new Thread(toregister).start();

                }
                break;
            case R.id.code1:
                // Only a phone text of exactly 11 characters starts a send; any other length shows
                // a toast instead.
                if (phone.getText().toString()!=null && phone.getText().length()==11){
                    // Acting only while the label reads the idle text 获取验证码 means taps during the
                    // countdown, when the label shows the seconds left, do nothing.
                    if (code1.getText().toString().equals("获取验证码")){
                        asycn = new Asycn() {
                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                try {
                                    if (result != null) {
                                        json = new JSONObject(result);
                                        if (json.getString("errcode").equals("AAAAAAA")) {
                                            sms_sent=1;
                                            jishi=60;
                                            code1.setEnabled(false);
                                            // Ticks start at once and repeat every 1000 ms, each
                                            // posting jishi and then decrementing it. Messages
                                            // carry 60 at 0 s, 59 at 1 s, down to 1 at 59 s, and 0
                                            // at 60 s, which makes handler reset the button.
                                            timer = new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // Views may only be changed on the main thread, so
                                                    // the timer hands the value to handler, with the
                                                    // seconds left carried in Message.what.
                                                    handler.sendEmptyMessage(jishi--);
                                                }
                                            }, 0L, 1000L);
                                            data = (JSONObject) json.get("data");
                                            sms_key = data.getString("sms_key");

                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                         jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", "A");
                            jsonObject.put("phone", phone.getText().toString());

                            asycn.request(Register.this, jsonObject, "sms.send");
                            asycn.execute("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }else {
                   android.widget.Toast.makeText(this,"请输入正确的手机号",android.widget.Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    private ProgressDialog myProgress;
    /**
     * Created as a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there and may change code1. At 0 it re-enables the button, restores the
     * idle label and cancels the timer; any other value is shown as seconds left.
     */
    private Handler handler= new Handler() {

        public void handleMessage(Message msg) {
            if(msg.what==0){
                code1.setEnabled(true);
                code1.setText("获取验证码");
                timer.cancel();
            }else {
                code1.setText("已发送（" + msg.what + "秒）");
            }


        }



    };
    /**
     * Worker-thread registration chain. Each path that ends it dismisses myProgress, and only a
     * successful user.add followed by a successful user.get opens MainActivity.
     */
    Runnable toregister= new Runnable() {
        @Override
        public void run() {

                // sys.auth is sent with an empty body; its data.auth_token is both sent with
                // user.add and used for the password encryption.
                asycn = new Asycn();
                jsonObject = new JSONObject();
                asycn.request(Register.this, jsonObject, "sys.auth");
                String result1 = null;
                try {
                    result1 = asycn.execute("").get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // A null auth result skips straight to dismissing the dialog; this includes an
                // interrupted or failed wait.
                if (result1 != null) {
                    int type=0;
                    asycn = new Asycn();
                    try {
                        json =new JSONObject();
                        JSONObject json1 = new JSONObject(result1);
                        data = (JSONObject) json1.get("data");
                        // The first 8 characters of the token are the DES key and the full token
                        // is the third argument. A token shorter than 8 characters throws here,
                        // and the generic catch below handles it.
                        String key = data.get("auth_token").toString().substring(0, 8);
                        json.put("auth_token", data.get("auth_token").toString());
                        json.put("phone", phone.getText().toString());
                        json.put("pwd", pwd.getText().toString());
                        json.put("nick_name", "");
                        // The password goes to the server only inside this encrypted JSON of
                        // token, phone, pwd and an empty nick_name; the typed name is sent
                        // separately as nick_name.
                        String pwd1 = Des.encryptDES(json.toString(), key, data.get("auth_token").toString());
                        // tz maps to type 2 and cy to 1, with cy taking precedence if both were
                        // set; type 0 omits the field, though onClick already requires one box to
                        // be checked.
                        if (tz.isChecked()){
                            type=2;
                        }
                        if (cy.isChecked()){
                            type=1;
                        }
                        if (type!=0){
                            jsonObject.put("type",type);
                        }
                        // These fields go into the same jsonObject instance that was built empty
                        // for the sys.auth request.
                        jsonObject.put("phone", phone.getText().toString());
                        jsonObject.put("code", code.getText().toString());
                        jsonObject.put("pwd", pwd1);
                        jsonObject.put("sms_key", sms_key);
                        jsonObject.put("auth_token", data.get("auth_token").toString());
                        jsonObject.put("nick_name", name.getText().toString());
                        // In bind mode the third-party image, type and token are sent as well.
                        if (intent.getStringExtra("nick_name")!=null){
                            jsonObject.put("user_image",user_image);
                            jsonObject.put("third_type",third_type);
                            jsonObject.put("third_token",third_token);
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // user.add is sent even if building the body threw, carrying whatever fields
                    // were put before the exception.
                    asycn.request(Register.this, jsonObject, "user.add");
                    try {
                        String result = asycn.execute("").get();
                        if (result == null) {
                            myProgress.dismiss();
                            return;
                        }
                        json = new JSONObject(result);
                        if (json.get("errcode").toString().equals("AAAAAAA")){
                            // user_id, user_type and user_session are staged in this editor but
                            // reach storage only through the commit that follows a successful
                            // user.get; user_type is later overwritten from the profile.
                            SharedPreferences user=getSharedPreferences("user",MODE_PRIVATE);
                            SharedPreferences.Editor editor=user.edit();
                            jsonObject=(JSONObject)json.get("data");
                            editor.putString("user_id",jsonObject.getString("user_id"));
                            editor.putString("user_type",jsonObject.getString("user_type"));
                            editor.putString("user_session",jsonObject.getString("user_session"));

                            asycn = new Asycn();
                            json=new JSONObject();
                            // The new account's own id fetches its full profile, which arrives
                            // split into data.user and data.detail.
                            json.put("viewed_user_id",jsonObject.getString("user_id"));
                            asycn.request(Register.this,json,"user.get");
                            String result2=asycn.execute("").get();
                            if (result2 != null) {
                                json = new JSONObject(result2);

                                if (json.get("errcode").toString().equals("AAAAAAA")){
                                    data = (JSONObject) json.get("data");
                                    JSONObject user1 =(JSONObject)data.get("user");
                                    JSONObject detail =(JSONObject)data.get("detail");
                                    // An empty nick_name falls back to the numeric user_id as
                                    // text, so an id of 1024 is stored as "1024".
                                    if(user1.getString("nick_name")!=null && user1.getString("nick_name").length()>0){
                                        editor.putString("nick_name", user1.getString("nick_name"));
                                    }else {
                                        editor.putString("nick_name", user1.getInt("user_id")+"");
                                    }
                                    editor.putString("pwd",pwd.getText().toString());
                                    editor.putBoolean("is_investor_can",user1.getBoolean("is_investor_can"));
                                    editor.putBoolean("is_partner_can", user1.getBoolean("is_partner_can"));
                                    editor.putString("user_image", user1.getString("user_image"));
                                    editor.putString("user_sign", user1.getString("user_sign"));
                                    editor.putString("bgd_image", user1.getString("bgd_image"));
                                    editor.putString("user_role", user1.getString("user_role"));
                                    editor.putString("user_type", user1.getString("user_type"));
                                    editor.putInt("verify_status", user1.getInt("verify_status"));
                                    editor.putString("view_count", user1.getString("view_count"));
                                    editor.putString("follow_count", user1.getString("follow_count"));
                                    editor.putString("fans_count", user1.getString("fans_count"));
                                    editor.putString("proj_folwcount", user1.getString("proj_folwcount"));
                                    editor.putString("participate_count", user1.getString("participate_count"));
                                    editor.putString("invest_count", user1.getString("invest_count"));
                                    editor.putString("pioneer_state", detail.getString("pioneer_state"));
                                    editor.putString("investment_state", detail.getString("investment_state"));
                                    editor.putString("investment_area", detail.getString("investment_area"));
                                    editor.putString("service_support", detail.getString("service_support"));
                                    editor.putString("work_year", detail.getString("work_year"));
                                    editor.putString("position", detail.getString("position"));
                                    editor.putString("co_name", detail.getString("co_name"));
                                    editor.putString("school", detail.getString("school"));
                                    editor.putString("city",detail.getString("common_area"));
                                    // commit writes synchronously on this worker thread, so the
                                    // profile is on disk before MainActivity starts.
                                    editor.commit();
                                    Intent intent = new Intent(Register.this,MainActivity.class);
                                    // A messagelist extra on the launching intent is passed on to
                                    // MainActivity as a marker.
                                    if (Register.this.intent.getStringExtra("messagelist")!=null){
                                        intent.putExtra("messagelist","messagelist");
                                    }
                                    // CLEAR_TOP lets an existing MainActivity in the task be
                                    // reused, closing the activities above it rather than stacking
                                    // a new copy on top.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    myProgress.dismiss();
                                }else {
                                    myProgress.dismiss();
                                }


                            }else {
                                myProgress.dismiss();
                            }

                        }else {
                            myProgress.dismiss();
                        }
                    } catch (InterruptedException e) {
                        // An interrupted wait, a failed task and a malformed reply all end the
                        // same way: the error is logged and the dialog dismissed.
                        e.printStackTrace();
                        myProgress.dismiss();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        myProgress.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        myProgress.dismiss();
                    }
                }else {
                    myProgress.dismiss();
                }
        }
    };


}
