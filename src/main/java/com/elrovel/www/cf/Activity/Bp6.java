/*
 * The sixth form step handles the "plan" answer in the shared "bp" preferences. It fills the box
 * from any stored value and tracks the remaining characters out of 120. On next it saves the text
 * and opens Bp7 with the "name" extra. The back button finishes or opens Bp5, and the close button
 * sends the action that clears the chain.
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

public class Bp6 extends BaseActivity {
    TextView counts;
    TextView next;
    TextView last;
    EditText edit;
    ImageButton goback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp6);
        BarTintManager.addbar(Bp6.this);
        counts = (TextView) findViewById(R.id.count);
        next = (TextView) findViewById(R.id.next);
        last = (TextView) findViewById(R.id.last);
        edit = (EditText) findViewById(R.id.edit);
        SharedPreferences edit_bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
        // The saved "plan" text replaces the layout text only when present.
        if(edit_bp.getString("plan",null)!=null){
            edit.setText(edit_bp.getString("plan",null));
        }
        goback = (ImageButton) findViewById(R.id.goback);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The count is 120 minus the length; for example, 119 characters leave 1.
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
                // Sends the shared custom action. FLAG_ACTIVITY_CLEAR_TOP closes the activities
                // above the target when it already exists in the task.
                intent.setAction("android.rioan.cf.toeditbp");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.next:
                SharedPreferences bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = bp.edit();
                editor.putString("plan",edit.getText().toString());
                // commit writes "plan" synchronously, so Bp7 and later visits to this step see the
                // saved value.
                editor.commit();
                Intent intent1 = new Intent(Bp6.this,Bp7.class);
                intent1.putExtra("name","bp");
                startActivityForResult(intent1,0);
                break;
            case R.id.last:
                // A "name" extra means Bp5 opened this screen and remains below it, so finish
                // returns there. Otherwise a new Bp5 is started.
                if(getIntent().getStringExtra("name")!=null){
                    finish();
                }else{
                    Intent intent2 = new Intent(Bp6.this,Bp5.class);
                    startActivity(intent2);
                }
                break;
        }
    }
}
