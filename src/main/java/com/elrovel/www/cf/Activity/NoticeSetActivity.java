/*
 * Shows two switches for notification sound and vibration and keeps each one in the "user"
 * preferences under is_music_can and is_vibrate_can. onCreate loads the views, reads the saved
 * flags into the switches, and then attaches listeners that write every toggle straight back with
 * commit().
 */
package com.elrovel.www.cf.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;

public class NoticeSetActivity extends BaseActivity {
    Switch switch1,switch2;
    SharedPreferences user;
    SharedPreferences.Editor editor;
    TextView perform_click;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarTintManager.addbar(this);
        setContentView(R.layout.activity_notice_set);
        // initViews must run first, because initEvents reads the preferences and the switches that
        // it sets up.
        initViews();
        initEvents();
    }

    //初始化各控件
    private void initViews(){
        switch1 = (Switch)findViewById(R.id.switch1);
        switch2 = (Switch)findViewById(R.id.switch2);
        user = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = user.edit();
    }

    //控件实现
    private void initEvents(){
        //设置打开界面Switch的初始状态
        if(user.getBoolean("is_music_can", false)){
            // A missing key reads as false, so both switches start off on a first open.
            switch1.setChecked(true);
        }else{
            switch1.setChecked(false);
        }
        if(user.getBoolean("is_vibrate_can", false)){
            switch2.setChecked(true);
        }else{
            switch2.setChecked(false);
        }

        // The listeners are attached only after the setChecked calls above, so loading the saved
        // state writes nothing back.
        switch1.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true){
                    editor.putBoolean("is_music_can",true);
                }else{
                    editor.putBoolean("is_music_can",false);
                }
                // commit() writes at once, so the choice is kept even if the screen closes right
                // after.
                editor.commit();
            }
        });

        switch2.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true){
                    editor.putBoolean("is_vibrate_can",true);
                }else{
                    editor.putBoolean("is_vibrate_can",false);
                }
                editor.commit();
            }
        });
    }

    //跳转
    public void go(View view) {
        // Only the view with id notice_set closes the screen; clicks from any other view do
        // nothing.
        switch (view.getId()) {
            case R.id.notice_set :
                finish();
                break;
        }
    }
}
