/*
 * The third form step edits the "opportunity" answer in the shared "bp" preferences. It restores
 * the saved text, shows the characters left out of 120, and on next saves the text and opens Bp4
 * marked with the "name" extra. The back button either finishes or starts Bp2, depending on how
 * this screen was opened. The close button sends the shared action that clears the chain.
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

public class Bp3 extends BaseActivity {
    TextView counts;
    TextView next;
    TextView last;
    EditText edit;
    ImageButton goback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp3);
        BarTintManager.addbar(Bp3.this);
        counts = (TextView) findViewById(R.id.count);
        next = (TextView) findViewById(R.id.next);
        last = (TextView) findViewById(R.id.last);
        edit = (EditText) findViewById(R.id.edit);
        SharedPreferences edit_bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
        // The key is read twice, once to check for null and once to fill the box; nothing is set
        // when no value is stored.
        if(edit_bp.getString("opportunity",null)!=null){
            edit.setText(edit_bp.getString("opportunity",null));
        }
        goback = (ImageButton) findViewById(R.id.goback);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // 120 minus the text length, so 10 characters leave 110.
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
                // The same custom action as the other steps, with FLAG_ACTIVITY_CLEAR_TOP, so the
                // target activity comes to the front and the steps stacked above it are closed.
                intent.setAction("android.rioan.cf.toeditbp");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.next:
                SharedPreferences bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = bp.edit();
                // Saved under "opportunity" and committed synchronously before the next screen
                // reads the file.
                editor.putString("opportunity",edit.getText().toString());
                editor.commit();
                Intent intent1 = new Intent(Bp3.this,Bp4.class);
                intent1.putExtra("name","bp");
                startActivityForResult(intent1,0);
                break;
            case R.id.last:
                // Bp2 puts "name" on the intent it uses to open this screen, so in that case
                // finish returns to it. Any other launch path starts a new Bp2.
                if(getIntent().getStringExtra("name")!=null){
                    finish();
                }else{
                    Intent intent2 = new Intent(Bp3.this,Bp2.class);
                    startActivity(intent2);
                }
                break;
        }
    }
}
