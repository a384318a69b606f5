/*
 * Lets the user turn investor and partner visibility on or off and sends the choice to the server.
 * onCreate loads the saved booleans into the switches before attaching listeners, so each later
 * toggle is committed to my_set at once. The booleans in "user" are written only when the screen
 * is left by go() or the Back key. Both paths build the same user.modify request, with type A, the
 * user id and the session, and pass it to Asycn before closing.
 */
package com.elrovel.www.cf.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Privacy switches for investor and partner visibility. "my_set" keeps them as 1/0 ints. "user"
 * keeps them as booleans that set the switches on the next open.
 */
public class Privacy extends BaseActivity {
    Switch switch1,switch2;
    SharedPreferences my_set,user;
    SharedPreferences.Editor editor,setEditor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarTintManager.addbar(this);
        setContentView(R.layout.privacy);
        switch1 = (Switch)findViewById(R.id.switch1);
        switch2 = (Switch)findViewById(R.id.switch2);
        user = getSharedPreferences("user", Context.MODE_PRIVATE);
        my_set = getSharedPreferences("my_set",MODE_PRIVATE);
        editor = user.edit();
        setEditor = my_set.edit();
        Log.e("privacy",user.getBoolean("is_investor_can", false)+"---"+user.getBoolean("is_partner_can", false));
        // A missing key reads as false, so both switches start off on a first open; these calls
        // come before the listeners, so loading writes nothing.
        if(user.getBoolean("is_investor_can", false)){
            switch1.setChecked(true);
        }else{
            switch1.setChecked(false);
        }
        if(user.getBoolean("is_partner_can", false)){
            switch2.setChecked(true);
        }else{
            switch2.setChecked(false);
        }
        switch1.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true){
                    // Each toggle is committed to my_set right away, before go() or Back runs.
                    setEditor.putInt("is_investor_can",1);
                }else{
                    setEditor.putInt("is_investor_can",0);
                }
                setEditor.commit();
            }
        });

        switch2.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true){
                    setEditor.putInt("is_partner_can",1);
                }else{
                    setEditor.putInt("is_partner_can",0);
                }
                setEditor.commit();
            }
        });
    }

    //跳转页面
    public void go(View view) {
        Asycn asycn=new Asycn();
        final JSONObject jsonObject=new JSONObject();

        // A JSONException skips the commit and finish(), so the screen stays open and the "user"
        // booleans stay unsaved.
        try {
            // The "user" booleans are only staged here; they are written by editor.commit() after
            // the request is handed to Asycn.
            if(!switch1.isChecked())
            editor.putBoolean("is_investor_can", false);
            else editor.putBoolean("is_investor_can", true);
            if(!switch2.isChecked())
                editor.putBoolean("is_partner_can", false);
                else editor.putBoolean("is_partner_can", true);
            // Each switch is sent as 1/0, as it shows.
            jsonObject.put("is_investor_can", switch1.isChecked() ? 1 : 0);
            jsonObject.put("is_partner_can", switch2.isChecked() ? 1 : 0);
            jsonObject.put("type", "A");
            // user_id and user_session are read fresh from the "user" preferences; a missing one
            // is put as null, which leaves that key out of the JSON.
            jsonObject.put("user_id", getSharedPreferences("user", MODE_PRIVATE).getString("user_id", null));
            jsonObject.put("user_session", getSharedPreferences("user", MODE_PRIVATE).getString("user_session", null));
            Log.e("privacy--jsonObject",jsonObject.toString());
            // The request is set up with the method name user.modify, and then execute("") is
            // called on the same Asycn object.
            asycn.request(this,jsonObject,"user.modify");
            asycn.execute("");
            editor.commit();
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void back() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only KEYCODE_BACK has a case, and false is returned for every key, Back included.
        switch(keyCode){

            // Back does the same save and request as go(), and then the
            // screen closes.
            case KeyEvent.KEYCODE_BACK:
                Asycn asycn=new Asycn();
                final JSONObject jsonObject=new JSONObject();

                try {
                    if(!switch1.isChecked())
                        editor.putBoolean("is_investor_can", false);
                    else editor.putBoolean("is_investor_can", true);
                    if(!switch2.isChecked())
                        editor.putBoolean("is_partner_can", false);
                    else editor.putBoolean("is_partner_can", true);
                    jsonObject.put("is_investor_can", switch1.isChecked() ? 1 : 0);
                    jsonObject.put("is_partner_can", switch2.isChecked() ? 1 : 0);
                    jsonObject.put("type", "A");
                    jsonObject.put("user_id", getSharedPreferences("user", MODE_PRIVATE).getString("user_id", null));
                    jsonObject.put("user_session", getSharedPreferences("user", MODE_PRIVATE).getString("user_session", null));
                    asycn.request(this,jsonObject,"user.modify");
                    asycn.execute("");
                    editor.commit();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }
}
