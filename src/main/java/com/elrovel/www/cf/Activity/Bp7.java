/*
 * The seventh form step handles the "pattern" answer in the shared "bp" preferences. It restores
 * the stored text, shows a 120-character countdown, and on next saves the text and opens Bp8 with
 * the "name" extra. The back button returns to Bp6 by finishing when possible. The close button
 * leaves the chain through the shared custom action.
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

public class Bp7 extends BaseActivity {
    TextView counts;
    TextView next;
    TextView last;
    EditText edit;
    ImageButton goback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp7);
        BarTintManager.addbar(Bp7.this);
        counts = (TextView) findViewById(R.id.count);
        next = (TextView) findViewById(R.id.next);
        last = (TextView) findViewById(R.id.last);
        edit = (EditText) findViewById(R.id.edit);
        SharedPreferences edit_bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
        // The key is read only to refill the box when a "pattern" value has been saved.
        if(edit_bp.getString("pattern",null)!=null){
            edit.setText(edit_bp.getString("pattern",null));
        }
        goback = (ImageButton) findViewById(R.id.goback);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Shows 120 minus the length; for example, 80 characters display 40.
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
                // The implicit intent with FLAG_ACTIVITY_CLEAR_TOP brings the target activity
                // forward and closes the open steps above it.
                intent.setAction("android.rioan.cf.toeditbp");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.next:
                SharedPreferences bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = bp.edit();
                editor.putString("pattern",edit.getText().toString());
                // commit completes the write before Bp8 opens, so the answer survives leaving the
                // chain.
                editor.commit();
                Intent intent1 = new Intent(Bp7.this,Bp8.class);
                intent1.putExtra("name","bp");
                startActivityForResult(intent1,0);
                break;
            case R.id.last:
                // Bp6 passes "name" when it opens this screen, so finish returns to the existing
                // Bp6. Any other launch starts a new one.
                if(getIntent().getStringExtra("name")!=null){
                    finish();
                }else{
                    Intent intent2 = new Intent(Bp7.this,Bp6.class);
                    startActivity(intent2);
                }
                break;
        }
    }
}
