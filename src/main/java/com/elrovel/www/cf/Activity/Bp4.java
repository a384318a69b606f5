/*
 * The fourth form step handles the "scale" answer in the shared "bp" preferences. It fills the box
 * from any stored value and updates a countdown from 120. On next it saves the text and opens Bp5
 * with the "name" extra. The back button returns to Bp3 by finishing or by starting it, and the
 * close button sends the action that clears the chain.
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

public class Bp4 extends BaseActivity {
    TextView counts;
    TextView next;
    TextView last;
    EditText edit;
    ImageButton goback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp4);
        BarTintManager.addbar(Bp4.this);
        counts = (TextView) findViewById(R.id.count);
        next = (TextView) findViewById(R.id.next);
        last = (TextView) findViewById(R.id.last);
        edit = (EditText) findViewById(R.id.edit);
        SharedPreferences edit_bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
        // The saved "scale" text is shown only when the key holds a value.
        if(edit_bp.getString("scale",null)!=null){
            edit.setText(edit_bp.getString("scale",null));
        }
        goback = (ImageButton) findViewById(R.id.goback);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The remaining count is 120 minus the length; for example, 60 characters give 60.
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
                // The implicit intent leaves the chain. FLAG_ACTIVITY_CLEAR_TOP drops the step
                // screens above the target activity if it is already running in this task.
                intent.setAction("android.rioan.cf.toeditbp");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.next:
                SharedPreferences bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = bp.edit();
                editor.putString("scale",edit.getText().toString());
                // commit stores the answer before Bp5 starts, so a later visit restores it.
                editor.commit();
                Intent intent1 = new Intent(Bp4.this,Bp5.class);
                intent1.putExtra("name","bp");
                startActivityForResult(intent1,0);
                break;
            case R.id.last:
                // The "name" extra from Bp3 means Bp3 is still below this screen, so finish
                // returns to it. Otherwise a new Bp3 is opened and reloads its own key.
                if(getIntent().getStringExtra("name")!=null){
                    finish();
                }else{
                    Intent intent2 = new Intent(Bp4.this,Bp3.class);
                    startActivity(intent2);
                }
                break;
        }
    }
}
