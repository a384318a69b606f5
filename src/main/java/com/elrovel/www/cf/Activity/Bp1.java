/*
 * The first of nine form screens. It loads the "question" answer from the private "bp" preferences
 * into the text box and shows how many of 120 characters are left. On the next button it saves the
 * text and opens Bp2. Every step uses the same "bp" file under its own key, so an answer typed
 * earlier comes back when that step is opened again.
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

public class Bp1 extends BaseActivity {
    TextView counts;
    TextView next;
    EditText edit;
    ImageButton goback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp1);
        BarTintManager.addbar(Bp1.this);
        counts = (TextView) findViewById(R.id.count);
        next = (TextView) findViewById(R.id.next);
        edit = (EditText) findViewById(R.id.edit);
        goback = (ImageButton) findViewById(R.id.goback);
        SharedPreferences bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
        // A saved answer replaces the layout text only when one exists; otherwise the box keeps
        // its layout default.
        if(bp.getString("question",null)!=null){
            edit.setText(bp.getString("question",null));
        }
        // The watcher is added after the saved text is set, so the count view first changes on the
        // user's next edit.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The count is 120 minus the current length, so 30 characters show 90 and 125 show
                // -5.
                counts.setText(String.valueOf(120-s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Handles clicks by view id. The close button finishes this screen, and the next button saves
     * the text and moves on.
     */
    public void go(View view) {
        switch (view.getId()){
            case R.id.goback:
                finish();
                break;
            case R.id.next:
                SharedPreferences bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = bp.edit();
                Log.i("edit","edit"+edit.getText().toString());
                editor.putString("question",edit.getText().toString());
                // commit writes synchronously, so the value is stored before Bp2 starts and reads
                // the same file.
                editor.commit();
                Intent intent = new Intent(Bp1.this,Bp2.class);
                // The "name" extra tells Bp2 that this screen is below it, so its back button
                // finishes instead of opening a new Bp1.
                intent.putExtra("name","bp");
                startActivityForResult(intent,0);
                break;
        }
    }
}
