/*
 * Resets a password by phone in two steps. For an 11-digit phone, the code1 button requests an SMS
 * with "sms.send"; when errcode matches, it disables itself, starts a one-second Timer countdown
 * shown through handler, and stores the reply's sms_key. The submit button checks that phone, code
 * and new password are filled. It then DES-encrypts a JSON body with keys taken from sms_key and
 * sends it with the code to "user.reset"; a matching errcode shows a toast and closes the screen.
 * The SMS step has to succeed first, because the reset uses sms_key.
 */
package com.elrovel.www.cf.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.Des;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwd extends BaseActivity {
    Button code1;
    EditText phone;
    EditText code;
    EditText pwdEt;
    Button subBtn;
    //发送键值倒计时
    private Timer timer;
    /**
     * Seconds left on the resend button; set back to 60 on each successful send and decremented by
     * the timer thread.
     */
    int jishi = 60;
    /**
     * Set from the SMS reply and reused as the auth token and as the source of the encryption key
     * for the reset.
     */
    String sms_key;
    JSONObject json;
    JSONObject jsonObject;
    Asycn asycn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd);
        phone = (EditText) findViewById(R.id.phone);
        code = (EditText) findViewById(R.id.code);
        pwdEt = (EditText) findViewById(R.id.pwdEt);
        subBtn = (Button) findViewById(R.id.subBtn);
        code1 = (Button) findViewById(R.id.code1);
    }

    /**
     * msg.what carries the seconds left. The timer posts 60 at once and then one lower each
     * second, so 0 arrives after 60 seconds; that message restores the label and the button and
     * cancels the timer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                code1.setEnabled(true);
                code1.setText("获取验证码");
                timer.cancel();
            } else {
                code1.setText("已发送（" + msg.what + "秒）");
            }
        }

        ;
    };

    /**
     * Click handler bound from the layout for the submit and send-code buttons.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subBtn:
                String pwd;
                // Fields are checked in order; the first empty one gets a toast and nothing is
                // sent.
                if (phone.getText().toString().length()==0){
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                }else if (code.getText().toString().length()==0){
                    com.elrovel.www.cf.help.Toast.toast(ForgetPwd.this,"请输入验证码");
                }else if (pwdEt.getText().toString().length()==0){
                    com.elrovel.www.cf.help.Toast.toast(ForgetPwd.this,"请输入密码");
                }else {
                    json = new JSONObject();
                    try {
                        // The DES key is the first 8 characters of sms_key. With no sms_key yet,
                        // or one shorter than 8 characters, this throws and the generic catch
                        // below skips the request.
                        String key = sms_key.toString().substring(0,8);
                        json.put("auth_token", sms_key);
                        json.put("phone", phone.getText().toString());
                        json.put("pwd", pwdEt.getText().toString());
                        // The reset payload is encrypted as a whole: token, phone, new password
                        // and an empty nick_name.
                        json.put("nick_name","");
                      // The plain password travels only inside this encrypted string, which is
                      // sent below under "pwd".
                      pwd=Des.encryptDES(json.toString(),key,sms_key);
                        asycn=new Asycn(){
                            @Override
                            protected void onPostExecute(String result1) {
                                super.onPostExecute(result1);
                                try {
                                    // A null reply or another errcode leaves the screen open with
                                    // no message.
                                    if (result1!=null){
                                        json=new JSONObject(result1);
                                        if (json.getString("errcode").equals("AAAAAAA")){
                                            com.elrovel.www.cf.help.Toast.toast(ForgetPwd.this,"密码修改成功");
                                            finish();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        jsonObject=new JSONObject();
                        jsonObject.put("phone",phone.getText().toString());
                        jsonObject.put("sms_key",sms_key);
                        jsonObject.put("code",code.getText().toString());
                        jsonObject.put("pwd",pwd);
                        asycn.request(ForgetPwd.this,jsonObject,"user.reset");
                        asycn.execute("");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case R.id.code1:
                // Only a phone field of exactly 11 characters proceeds; anything else shows the
                // error toast.
                if (!(phone.getText().toString() == null || phone.getText().length() != 11)) {
                    // During the countdown the label differs, so repeated clicks send nothing.
                    if (code1.getText().toString().equals("获取验证码")) {
                        asycn=new Asycn(){
                            @Override
                            protected void onPostExecute(String result1) {
                                super.onPostExecute(result1);
                                try {
                                    if (result1!=null){
                                        jsonObject=new JSONObject(result1);
                                        if (jsonObject.getString("errcode").equals("AAAAAAA")){
                                            // Reset here so a send after a finished countdown
                                            // starts again from 60.
                                            jishi = 60; //在这里重新赋值60
                                            code1.setEnabled(false);
                                            timer = new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // Runs on the Timer thread; it posts the current
                                                    // value and then decrements, so the visible change
                                                    // happens in handler.
                                                    handler.sendEmptyMessage(jishi--);
                                                }
                                            }, 0, 1000);
                                        JSONObject js= (JSONObject) jsonObject.get("data");
                                            sms_key=js.getString("sms_key");
                                         }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        jsonObject=new JSONObject();
                        try {
                            // The SMS request type this screen sends along with the phone.
                            jsonObject.put("type","B");
                            jsonObject.put("phone",phone.getText().toString());
                            asycn.request(ForgetPwd.this,jsonObject,"sms.send");
                            asycn.execute("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    public void go(View view){
        switch(view.getId()){
            case R.id.goback:
                finish();
                break;
        }
    }
}
