/*
 * The eighth form step edits the "team" answer in the shared "bp" preferences. It fills the box
 * from any saved value and counts down from 120 as the user types. On next it saves the text and
 * opens the last step, Bp9, with the "name" extra. The back button goes to Bp7, and the close
 * button clears the chain through the shared action.
 */
package com.elrovel.www.cf.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;

public class Bp8 extends BaseActivity {
    TextView counts;
    TextView next;
    TextView last;
    EditText edit;
    ImageButton goback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp8);
        BarTintManager.addbar(Bp8.this);
        counts = (TextView) findViewById(R.id.count);
        next = (TextView) findViewById(R.id.next);
        last = (TextView) findViewById(R.id.last);
        edit = (EditText) findViewById(R.id.edit);
        SharedPreferences edit_bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
        // The stored "team" text is shown only when the key is set.
        if(edit_bp.getString("team",null)!=null){
            edit.setText(edit_bp.getString("team",null));
        }
        goback = (ImageButton) findViewById(R.id.goback);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // 120 minus the current length; for example, 20 characters show 100.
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
                // The shared custom action. FLAG_ACTIVITY_CLEAR_TOP closes the activities above
                // its target when the target is already in the task.
                intent.setAction("android.rioan.cf.toeditbp");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.next:
                SharedPreferences bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = bp.edit();
                editor.putString("team",edit.getText().toString());
                // commit stores "team" before Bp9 is created, so the value is on disk when this
                // screen is reopened.
                editor.commit();
                Intent intent1 = new Intent(Bp8.this,Bp9.class);
                intent1.putExtra("name","bp");
                startActivityForResult(intent1,0);
                break;
            case R.id.last:
                // With the "name" extra from Bp7, finish reveals Bp7. Without it, a new Bp7 is
                // launched and reloads its key.
                if(getIntent().getStringExtra("name")!=null){
                    finish();
                }else{
                    Intent intent2 = new Intent(Bp8.this,Bp7.class);
                    startActivity(intent2);
                }
                break;
        }
    }
}
