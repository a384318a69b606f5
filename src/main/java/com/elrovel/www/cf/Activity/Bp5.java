/*
 * The fifth form step covers the "contend" answer in the shared "bp" preferences. It restores
 * saved text and shows the characters left out of 120. On next it saves the text and opens Bp6,
 * passing the "name" extra so Bp6 can return here by finishing. The close button uses the shared
 * action with FLAG_ACTIVITY_CLEAR_TOP to leave every open step.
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

public class Bp5 extends BaseActivity {
    TextView counts;
    TextView next;
    TextView last;
    EditText edit;
    ImageButton goback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp5);
        BarTintManager.addbar(Bp5.this);
        counts = (TextView) findViewById(R.id.count);
        next = (TextView) findViewById(R.id.next);
        last = (TextView) findViewById(R.id.last);
        edit = (EditText) findViewById(R.id.edit);
        SharedPreferences edit_bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
        // The stored "contend" value is loaded only when it exists, so an empty preference keeps
        // the layout text.
        if(edit_bp.getString("contend",null)!=null){
            edit.setText(edit_bp.getString("contend",null));
        }
        goback = (ImageButton) findViewById(R.id.goback);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Displays 120 minus the length; for example, 100 characters show 20.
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
                // The custom action reaches the activity that declares it, and
                // FLAG_ACTIVITY_CLEAR_TOP removes the steps stacked above that activity.
                intent.setAction("android.rioan.cf.toeditbp");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.next:
                SharedPreferences bp = getSharedPreferences("bp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = bp.edit();
                editor.putString("contend",edit.getText().toString());
                // The synchronous commit makes sure "contend" is written before Bp6 is created.
                editor.commit();
                Intent intent1 = new Intent(Bp5.this,Bp6.class);
                intent1.putExtra("name","bp");
                startActivityForResult(intent1,0);
                break;
            case R.id.last:
                // When Bp4 opened this screen it added "name", so finishing goes back to it.
                // Without the extra, a fresh Bp4 is started.
                if(getIntent().getStringExtra("name")!=null){
                    finish();
                }else{
                    Intent intent2 = new Intent(Bp5.this,Bp4.class);
                    startActivity(intent2);
                }
                break;
        }
    }
}
