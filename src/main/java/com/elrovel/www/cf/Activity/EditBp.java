/*
 * The bp preferences are the shared state of this screen. The load thread fetches the BP off the
 * UI thread and posts it to handler, which writes it into the draft and calls show. Every go click
 * first commits the name field, so the draft holds the current name before any navigation or save.
 */
package com.elrovel.www.cf.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.Toast;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BP editor hub (toeditbp): shows the draft in the "bp" preferences (name and nine sections),
 * opens Bp1 to write them, previews them in LookBp and saves them with bp.add, or bp.modify when
 * MyBpAdapter opened it to edit (isEditBp "yes", bp_id, proj_id, user_id), after loading that BP
 * into the draft. The steps come back with CLEAR_TOP; singleTop keeps this instance and its extras.
 */
public class EditBp extends BaseActivity {
    /**
     * KEYS and IDS are parallel arrays: key i is shown in view IDS[i] and sent as note(i+1). For
     * example, scale maps to R.id.scale and to note4.
     */
    static final String[] KEYS = {"question", "project", "opportunity", "scale", "contend", "plan", "pattern", "team", "finance"};
    static final int[] IDS = {R.id.question, R.id.project, R.id.opportunity, R.id.scale, R.id.contend, R.id.plan, R.id.pattern, R.id.team, R.id.finance};
    SharedPreferences bp, user;
    EditText bp_name;
    Intent intent;
    boolean isEdit;

    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // Message 1 carries the bp.get data as a JSON string; bp_name and note1 to
                    // note9 replace the draft's name and its keys in KEYS order.
                    JSONObject data = new JSONObject(msg.getData().getString("bp"));
                    JSONObject detail = data.getJSONObject("detail");
                    SharedPreferences.Editor editor = bp.edit();
                    editor.putString("bp_name", data.getString("bp_name"));
                    for (int i = 0; i < KEYS.length; i++) {
                        // A missing note throws JSONException before commit, so the existing draft
                        // is left as it was.
                        editor.putString(KEYS[i], detail.getString("note" + (i + 1)));
                    }
                    editor.commit();
                    show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Loads the BP being edited with bp.get.
     */
    Runnable load = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread started in onCreate, waits on get() there, and hands the result
            // to handler instead of touching views.
            try {
                Asycn asycn = new Asycn();
                JSONObject json = new JSONObject();
                json.put("user_id", user.getString("user_id", null));
                json.put("bp_id", intent.getIntExtra("bp_id", 0));
                // bp_user_id comes from the user_id extra of the launching intent, while user_id
                // is the signed-in user from preferences.
                json.put("bp_user_id", intent.getIntExtra("user_id", 0));
                asycn.request(EditBp.this, json, "bp.get");
                String result = asycn.execute("").get();
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only errcode AAAAAAA sends message 1; on failure the draft keeps its old
                    // contents and the user sees nothing.
                    if (jsonObject.get("errcode").toString().equals("AAAAAAA")) {
                        Message message = new Message();
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("bp", jsonObject.get("data").toString());
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_bp);
        BarTintManager.addbar(this);
        bp_name = (EditText) findViewById(R.id.bp_name);
        bp = getSharedPreferences("bp", MODE_PRIVATE);
        user = getSharedPreferences("user", MODE_PRIVATE);
        intent = getIntent();
        isEdit = "yes".equals(intent.getStringExtra("isEditBp"));
        // A new BP starts from whatever draft the bp preferences already hold.
        if (isEdit) {
            new Thread(load).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // show runs on every resume, so text that other screens wrote into the bp preferences
        // appears on return.
        show();
    }

    void show() {
        bp_name.setText(bp.getString("bp_name", ""));
        for (int i = 0; i < KEYS.length; i++) {
            ((TextView) findViewById(IDS[i])).setText(bp.getString(KEYS[i], ""));
        }
    }

    public void go(View view) {
        // Committed before the switch, so even goback keeps the typed name in the draft.
        SharedPreferences.Editor editor = bp.edit();
        editor.putString("bp_name", bp_name.getText().toString());
        editor.commit();
        switch (view.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.write:
                startActivity(new Intent(EditBp.this, Bp1.class));
                break;
            case R.id.look:
                Intent look = new Intent();
                look.setAction("android.rioan.cf.tolookbp");
                look.putExtra("type", "edit");
                // bp_id is 0 when the intent has none, as for a new BP.
                look.putExtra("bp_id", intent.getIntExtra("bp_id", 0));
                startActivity(look);
                break;
            case R.id.save:
                save();
                break;
        }
    }

    /**
     * Sends the draft; on success the user's BP list is opened afresh.
     */
    void save() {
        Asycn asycn = new Asycn();
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", user.getString("user_id", null));
            // For a new BP, bp_id and proj_id are sent as 0 when the intent lacks them.
            json.put("bp_id", intent.getIntExtra("bp_id", 0));
            json.put("proj_id", intent.getIntExtra("proj_id", 0));
            json.put("bp_name", bp.getString("bp_name", ""));
            JSONObject detail = new JSONObject();
            for (int i = 0; i < KEYS.length; i++) {
                detail.put("note" + (i + 1), bp.getString(KEYS[i], ""));
            }
            json.put("detail", detail);
            asycn.request(this, json, isEdit ? "bp.modify" : "bp.add");
            String result = asycn.execute("").get();
            if (result != null && new JSONObject(result).get("errcode").toString().equals("AAAAAAA")) {
                Toast.toast(EditBp.this, "保存成功");
                Intent mine = new Intent();
                mine.setAction("android.rioan.cf.tomybp");
                // CLEAR_TOP on the tomybp action removes any activities above an existing BP list
                // in the task; this screen is also finished.
                mine.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mine);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }
}
