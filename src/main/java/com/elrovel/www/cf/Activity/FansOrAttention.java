/*
 * Shows one user's fan list or followed-contacts list, chosen by the int extra "type": 1 requests
 * "user.fans_list" and any other value requests "user.contact_list". Each request runs in a
 * Runnable on its own thread. That thread blocks on an Asycn task for the reply and, when errcode
 * matches, passes the "data" array as a string to handler, tagged what 1 or 2. On the main thread,
 * the handler turns the string into AttOrFans objects with Gson, shows them through
 * FansorAttAdapter and wires item clicks to open a profile screen. The progress dialog opened in
 * onCreate is dismissed by whichever path ends the request.
 */
package com.elrovel.www.cf.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrovel.www.cf.Adapter.FansorAttAdapter;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.AttOrFans;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.view.ProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class FansOrAttention extends BaseActivity {
    /**
     * Stored login data; its "user_id" string identifies the caller in both requests.
     */
    SharedPreferences user;
    Intent intent;
    TextView title;
    Gson gson;
    Type type;
    ArrayList<AttOrFans> finds;
    FansorAttAdapter fansorAttAdapter;
    ListView listview;
    JSONObject jsonObject;
    JSONObject json;
    Asycn asycn;
    private ProgressDialog myProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_or_att);
        BarTintManager.addbar(FansOrAttention.this);
        user = getSharedPreferences("user", MODE_PRIVATE);
        // Kept in a field because both Runnables read the "user_id" extra from it.
        intent = getIntent();
        title = (TextView) findViewById(R.id.title);
        listview = (ListView) findViewById(R.id.listview);
        // A missing "type" extra defaults to 1, so the fans list is the default; only that branch
        // sets the title.
        if (intent.getIntExtra("type", 1) == 1) {
            title.setText("粉丝");
            myProgress = ProgressDialog.show(this, "");
            myProgress.show();
            new Thread(fans).start();
        } else {
            myProgress = ProgressDialog.show(this, "");
            myProgress.show();
            new Thread(att).start();
        }
    }

    /**
     * Click handler bound from the layout; only the back view does anything.
     */
    public void go(View view) {
        switch (view.getId()) {
            case R.id.goback:
                finish();
                break;
        }
    }

    Runnable fans = new Runnable() {
        @Override
        public void run() {
            try {
                asycn = new Asycn();
                jsonObject = new JSONObject();
                jsonObject.put("user_id", user.getString("user_id", null));
                // Sets whose list is fetched: with a "user_id" extra such as 42, the request
                // carries the long 42; without it, the caller's own stored id string is sent.
                jsonObject.put("viewed_user_id", intent.hasExtra("user_id") ? intent.getLongExtra("user_id", 0) : user.getString("user_id", null));
                // Only this first page (since 0, size 20) is fetched; nothing here asks for more.
                jsonObject.put("since", 0);
                jsonObject.put("size", 20);
                asycn.request(FansOrAttention.this, jsonObject, "user.fans_list");
                // get() blocks until the task returns its result string, which is why this runs on
                // a worker thread and not on the main thread.
                String result1 = asycn.execute("").get();
                // A null reply or a non-matching errcode only closes the dialog, leaving the list
                // empty.
                if (result1 == null) {
                    myProgress.dismiss();
                } else {
                    json = new JSONObject(result1);
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        // The value is discarded; the array is read again on the next lines.
                        json.getJSONArray("data");
                        Bundle bundle = new Bundle();
                        bundle.putString("fans",json.getJSONArray("data").toString());
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 1;
                        // Views may only be touched on the main thread, so the array is passed
                        // through the handler as a string in the Bundle.
                        handler.sendMessage(message);
                    } else {
                        myProgress.dismiss();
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


    /**
     * Created as a field, so it is bound to the thread that builds the activity, which is the main
     * thread. Cases 1 and 2 differ only in the Bundle key they read, "fans" or "att".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 1:
                    gson = new Gson();
                    type = new TypeToken<ArrayList<AttOrFans>>() {
                    }.getType();
                    // The list is kept in finds because the click listener looks up rows by
                    // position in it.
                    finds = gson.fromJson(bundle.getString("fans"), type);
                    fansorAttAdapter = new FansorAttAdapter(FansOrAttention.this, finds);
                    listview.setAdapter(fansorAttAdapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            Intent intent = new Intent();
                            // The contact's id goes out as a long under "user_id", the same key
                            // and type this class reads from its own Intent.
                            intent.putExtra("user_id", (long) finds.get(position).getContact_user_id());
                            intent.setAction("android.rioan.cf.toentrepreneur");
                            startActivity(intent);
                        }
                    });
                    // The dialog is closed only after the adapter and click listener are set.
                    myProgress.dismiss();
                    break;
                case 2:
                    gson = new Gson();
                    type = new TypeToken<ArrayList<AttOrFans>>() {
                    }.getType();
                    finds = gson.fromJson(bundle.getString("att"), type);
                    fansorAttAdapter = new FansorAttAdapter(FansOrAttention.this, finds);
                    listview.setAdapter(fansorAttAdapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            Intent intent = new Intent();
                            intent.putExtra("user_id", (long) finds.get(position).getContact_user_id());
                            intent.setAction("android.rioan.cf.toentrepreneur");
                            startActivity(intent);
                        }
                    });
                    myProgress.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Same flow as the fans Runnable but for the contact list, using Bundle key "att" and message
     * code 2.
     */
    Runnable att = new Runnable() {
        @Override
        public void run() {
            try {
                asycn = new Asycn();
                jsonObject = new JSONObject();
                jsonObject.put("user_id", user.getString("user_id", null));
                jsonObject.put("viewed_user_id", intent.hasExtra("user_id") ? intent.getLongExtra("user_id", 0) : user.getString("user_id", null));
                jsonObject.put("since", 0);
                jsonObject.put("size", 20);
                asycn.request(FansOrAttention.this, jsonObject, "user.contact_list");
                String result1 = asycn.execute("").get();
                if (result1 == null) {
                    myProgress.dismiss();
                } else {
                    json = new JSONObject(result1);
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("att",json.getJSONArray("data").toString());
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 2;
                        handler.sendMessage(message);
                    } else {
                        myProgress.dismiss();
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
}
