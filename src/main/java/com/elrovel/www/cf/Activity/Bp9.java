/*
 * The last form step handles the "finance" answer in the shared "bp" preferences. It restores any
 * stored text and shows the characters left out of 120. Its next button saves the answer and then
 * sends the same custom action as the close button, so finishing the form leaves the chain instead
 * of opening another step. The back button returns to Bp8.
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

public class Bp9 extends BaseActivity {
    TextView counts;
    TextView next;
    TextView last;
    EditText edit;
    ImageButton goback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp9);
        BarTintManager.addbar(Bp9.this);
        counts = (TextView) findViewById(R.id.count);
        next = (TextView) findViewById(R.id.next);
        last = (TextView) findViewById(R.id.last);
        edit = (EditText) findViewById(R.id.edit);
        SharedPreferences edit_bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
        // The saved "finance" value fills the box only when one exists.
        if(edit_bp.getString("finance",null)!=null){
            edit.setText(edit_bp.getString("finance",null));
        }
        goback = (ImageButton) findViewById(R.id.goback);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The count is 120 minus the length; for example, 50 characters leave 70.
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
                // Leaves the form. FLAG_ACTIVITY_CLEAR_TOP drops every step screen above the
                // target activity if it is already in the task.
                intent.setAction("android.rioan.cf.toeditbp");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.next:
                SharedPreferences bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = bp.edit();
                editor.putString("finance",edit.getText().toString());
                // commit writes "finance" synchronously before the intent below leaves the chain,
                // so all nine answers are stored by the time the target activity shows.
                editor.commit();
                    Intent intent1 = new Intent();
                    intent1.setAction("android.rioan.cf.toeditbp");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                break;
            case R.id.last:
                // Bp8 adds "name" when it opens this screen, so finish returns to it. Otherwise a
                // new Bp8 is started.
                if(getIntent().getStringExtra("name")!=null){
                    finish();
                }else{
                    Intent intent2 = new Intent(Bp9.this,Bp8.class);
                    startActivity(intent2);
                }
                break;
        }
    }
}
