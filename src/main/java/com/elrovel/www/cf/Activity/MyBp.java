/*
 * Lists the signed-in user's plans and opens one when tapped. onCreate shows a progress dialog and
 * starts a worker thread that sends a bp.get_list request and waits for it. A success code sends
 * the data string to the handler as message 1, which turns it into Bp_Entity objects with Gson,
 * fills the list and closes the dialog. A tap opens the plan viewer with bp_id and user_id, or the
 * tomybp action when the launch intent carries bp_send. The add button clears the "bp" preferences
 * before opening the editor, and an OK result from another activity posts a bp.send request.
 */
package com.elrovel.www.cf.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrovel.www.cf.Adapter.MyBpAdapter;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Bp_Entity;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.Toast;
import com.elrovel.www.cf.view.ProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBp extends BaseActivity {
    ListView listview;
    SharedPreferences user;//创建sp
    LinearLayout add;//添加BP按钮
    Asycn asycn;//连接后台
    private ProgressDialog myProgress;//进度条
    JSONObject json,jsonObject;//BP,返回的JSON数据
    Gson gson;
    Type type ;//格式化类型
    MyBpAdapter myBpAdapter;//自定义适配器
    ArrayList<Bp_Entity> bp_entities;
    Intent intent;
    TextView title;

    /**
     * Runs on the main thread; message 1 carries the list JSON from bp_list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 1:
                    gson = new Gson();
                    //格式化ArrayAdapter<Bp_Entity>类型数据
                    type = new TypeToken<ArrayList<Bp_Entity>>() {}.getType();
                    // The TypeToken keeps the element type at runtime, so Gson builds Bp_Entity
                    // objects instead of maps.
                    bp_entities = gson.fromJson(bundle.getString("mybp"), type);
                    //listview设置适配器
                    myBpAdapter=new MyBpAdapter(MyBp.this,bp_entities);
                    listview.setAdapter(myBpAdapter);//设置适配器
                    //设置监听事件
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // This refers to the activity's intent field, the launch intent. The
                            // branch below starts a local intent, so the field keeps "bp_send".
                            if(intent.getStringExtra("bp_send") !=null){
                                // With bp_send present, the tap opens the tomybp action without
                                // passing the tapped plan.
                                Intent intent=new Intent();
                                intent.setAction("android.rioan.cf.tomybp");
                                startActivity(intent);
                            }else{
                                Intent intent=new Intent();
                                intent.setAction("android.rioan.cf.tolookbp");
                                // bp_id and the owner's user_id are taken from the tapped row by
                                // position.
                                intent.putExtra("bp_id",bp_entities.get(position).getBp_id());
                                intent.putExtra("user_id",bp_entities.get(position).getUser_id());
                                startActivity(intent);
                            }
                        }
                    });
                    myProgress.dismiss();//进度条关闭
                    break;
            }

        super.handleMessage(msg);
        };
    };
    Runnable runnable1=new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * Runs on a worker thread because get blocks until the request finishes.
     */
    Runnable bp_list=new Runnable() {
        @Override
        public void run() {
            asycn=new Asycn();
            json=new JSONObject();
            try {
                // The same user id is sent as both user_id and viewed_user_id; since starts at 0
                // and size is 20, and no later request asks for more.
                json.put("type","A");
                json.put("user_id",user.getString("user_id",null));
                json.put("viewed_user_id",user.getString("user_id",null));
                json.put("since",0);
                json.put("size",20);
            asycn.request(MyBp.this,json,"bp.get_list");
                String result=asycn.execute("").get();
                if(result!=null){
                    jsonObject=new JSONObject(result);
                    // Any other errcode or a null result closes the dialog without filling the
                    // list.
                    if(jsonObject.get("errcode").toString().equals("AAAAAAA")){
                        Message message=new Message();
                        message.what=1;
                        Bundle bundle=new Bundle();
                        bundle.putString("mybp",jsonObject.getString("data"));
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }else {
                        myProgress.dismiss();//进度条关闭
                    }
                }else {
                    myProgress.dismiss();//进度条关闭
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
        BarTintManager.addbar(this);
        setContentView(R.layout.my_bp);
        listview = (ListView) findViewById(R.id.listview);
        user= getSharedPreferences("user", MODE_PRIVATE);
        add = (LinearLayout) findViewById(R.id.add);
        // The dialog stays up until the handler fills the list or bp_list sees a failed reply.
        myProgress = ProgressDialog.show(this, "");
        myProgress.show();
        new Thread(bp_list).start();
        // Read after the thread starts, but it is used only by item taps, and those need the
        // listener the handler sets.
        intent=getIntent();
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every field in the "bp" preferences, so no earlier plan's values remain
                // when the editor opens.
                SharedPreferences bp= getSharedPreferences("bp", MODE_PRIVATE);
                SharedPreferences.Editor b=bp.edit();
                b.clear();
                b.commit();
                    Intent intent = new Intent();
                    intent.setAction("android.rioan.cf.toeditbp");
                    startActivity(intent);
            }
        });
    }

    public void go(View view){
        switch (view.getId()){
            case R.id.goback:this.finish();
                break;
        }
    }
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        // Switches on resultCode only, so any OK result is treated as a send choice.
        switch (resultCode){
            case RESULT_OK:
                // The reply is read in onPostExecute on the main thread, without waiting.
                asycn=new Asycn(){
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        try {
                            if(result!=null){
                                json=new JSONObject(result);
                                if(json.get("errcode").toString().equals("AAAAAAA")){
                                    Toast.toast(MyBp.this,"BP投递成功");
                                }else {
                                    Toast.toast(MyBp.this,"BP投递失败");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                jsonObject=new JSONObject();
                try {
                    jsonObject.put("user_id", user.getString("user_id",null));
                    // The plan id comes from the returned data, not from a field, and is 0 if
                    // absent.
                    jsonObject.put("bp_id", data.getIntExtra("bp_id",0));
                    jsonObject.put("recv_user_id",data.getIntExtra("contact_id",0));
                    // Posts bp.send; execute returns at once and the toast follows when the reply
                    // arrives.
                    asycn.request(this,jsonObject,"bp.send");
                    asycn.execute("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
