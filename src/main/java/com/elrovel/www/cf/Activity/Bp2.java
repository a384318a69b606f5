/*
 * The second form step works like the first. It loads the "project" answer from the shared "bp"
 * preferences, counts down from 120 as the user types, and on next saves the text and opens Bp3
 * with the "name" extra. The back button returns along the chain. The close button leaves the
 * chain through an implicit intent with a custom action.
 */
package com.elrovel.www.cf.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;

public class Bp2 extends BaseActivity {
    TextView counts;
    TextView next;
    TextView last;
    EditText edit;
    ImageButton goback;
    SharedPreferences.Editor editor;
    SharedPreferences bp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp2);
        BarTintManager.addbar(Bp2.this);
        counts = (TextView) findViewById(R.id.count);
        next = (TextView) findViewById(R.id.next);
        last = (TextView) findViewById(R.id.last);
        edit = (EditText) findViewById(R.id.edit);
        SharedPreferences edit_bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
        // The stored "project" value is loaded only when present, so a first visit shows the
        // layout text.
        if(edit_bp.getString("project",null)!=null){
            edit.setText(edit_bp.getString("project",null));
        }
        goback = (ImageButton) findViewById(R.id.goback);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Shows 120 minus the length; for example, 45 characters display 75.
                counts.setText(String.valueOf(120-s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

    }
    public void go(View view) {
        switch (view.getId()){
            case R.id.goback:
                Intent intent = new Intent();
                // The custom action starts whatever activity declares it. FLAG_ACTIVITY_CLEAR_TOP
                // closes the activities above that target when it is already in the task, which
                // removes the open steps.
                intent.setAction("android.rioan.cf.toeditbp");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.next:
                SharedPreferences bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = bp.edit();
                editor.putString("project",edit.getText().toString());
                // commit finishes the write before Bp3 opens, so returning here later shows the
                // saved text.
                editor.commit();
                Intent intent1 = new Intent(Bp2.this,Bp3.class);
                intent1.putExtra("name","bp");
                startActivityForResult(intent1,0);
                break;
            case R.id.last:
                // With a "name" extra, the previous step started this one and is still below it,
                // so finish reveals it. Without the extra, a new Bp1 is started, and it reloads
                // "question" from preferences.
                if(getIntent().getStringExtra("name")!=null){
                   finish();
                }else{
                    Intent intent2 = new Intent(Bp2.this,Bp1.class);
                    startActivity(intent2);
                }
                Log.i("tag","msg");
                break;
        }
    }
}
