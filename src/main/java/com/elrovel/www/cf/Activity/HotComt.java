/*
 * Shows two lists from one "trend.tweet_list" request made on a worker thread. The reply's "data"
 * holds a "rcmd" array and a "tweet" array. The "rcmd" array becomes Entity.HotComt items, added
 * to the tuij layout as tappable rows with dividers. The "tweet" array becomes Index items, shown
 * in listview through TextViewAdapter. Recommended rows open a project, trend or activity screen
 * by their rcmd_type, and tweet rows open the trend screen. All view work happens in handler after
 * the worker posts both arrays as strings.
 */
package com.elrovel.www.cf.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Index;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.Tishi;
import com.umeng.socialize.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class HotComt extends BaseActivity {
    ListView listview;
    LinearLayout tuij;
    ArrayList<Index> indexes;
    ArrayList<com.elrovel.www.cf.Entity.HotComt> hotComts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotcomt);
        BarTintManager.addbar(HotComt.this);
        listview= (ListView) findViewById(R.id.listview);
        tuij= (LinearLayout) findViewById(R.id.tuij);
        new Thread(loadHot).start();
    }
    /**
     * Bound from the layout; any view using it closes the screen.
     */
    public void go(View v){
        finish();
    }
    ///热文的listview
    class TextViewAdapter extends BaseAdapter{
        Activity mActivity;
        LayoutInflater mInflater = null;
        ArrayList<Index> indexes;
        public TextViewAdapter(Activity c, ArrayList<Index> indexes) {
            mActivity = c;
            this.indexes=indexes;
            mInflater = LayoutInflater.from(mActivity);

        }
        @Override
        public int getCount() {
            // The row count is the size of the list passed in, so that list must be non-null.
            return indexes.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; the item click listener uses its position argument
            // instead.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is built on every call; convertView is not reused.
            TextView textView=new TextView(mActivity);
            textView.setText(indexes.get(position).getTrend_content());
            // Each row is 40 dp high across the full width; the text gets a 10 dp left margin and
            // is kept to one line, cut with an ellipsis at the end.
            AbsListView.LayoutParams  lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, Tishi.dip2px(mActivity,40));
            LinearLayout linearLayout=new LinearLayout(mActivity);
            linearLayout.setLayoutParams(lp);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Tishi.dip2px(mActivity,10),0,0,0);
            textView.setSingleLine(true);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
           textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            linearLayout.addView(textView);
            return linearLayout;
        }
    }
    /**
     * Only one kind of message is posted to this handler, so msg.what is not checked.
     */
    Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle=msg.getData();
            Gson gson=new Gson();
            // Two TypeTokens are needed because the two arrays map to different entity classes.
            Type type=new TypeToken<ArrayList<Index>>(){}.getType();
            Type type1=new TypeToken<ArrayList<com.elrovel.www.cf.Entity.HotComt>>(){}.getType();
            indexes=gson.fromJson(bundle.getString("tweet"),type);
           hotComts=gson.fromJson(bundle.getString("rcmd"),type1);
            // Each recommendation adds two views to tuij: a 40 dp text row with 10 dp side
            // margins, then a divider.
            for(int i=0;i<hotComts.size();i++){
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Tishi.dip2px(HotComt.this,40));
                layoutParams.setMargins(Tishi.dip2px(HotComt.this,10),0,Tishi.dip2px(HotComt.this,10),0);
                // The divider is 1 pixel high, not 1 dp.
                LinearLayout.LayoutParams layoutParams1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
                TextView textView=new TextView(HotComt.this);
                textView.setSingleLine();
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setLayoutParams(layoutParams);
                textView.setText(hotComts.get(i).getRcmd_title());
                // Copied into final locals for each row so each click listener keeps its own id
                // and type.
                final int  rcmd_msg_id =hotComts.get(i).getRcmd_msg_id();
                final String  rcmd_type=hotComts.get(i).getRcmd_type();
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // "A" opens project details with proj_id, "B" or "C" opens the trend screen
                       // with trend_id, and "D" opens activity details with act_id; any other type
                       // does nothing.
                       if (rcmd_type.equals("A")){
                           Intent intent=new Intent();
                           Log.i("proj_idproj_id","proj_id"+ rcmd_msg_id);
                           intent.putExtra("proj_id", rcmd_msg_id);
                           intent.setAction("android.rioan.cf.toprjdetails");
                           startActivity(intent);
                       }else if (rcmd_type.equals("C")||rcmd_type.equals("B")){
                           Intent intent=new Intent();
                           intent.setAction("android.rioan.cf.totrendcomt");
                           // Carries the same "message" extra as the tweet list click below, so
                           // both routes open the trend screen the same way.
                           intent.putExtra("message","message");
                           intent.putExtra("trend_id", rcmd_msg_id);
                           startActivity(intent);
                       }else if (rcmd_type.equals("D")){
                           Log.i("proj_idproj_iddd","proj_id"+ rcmd_msg_id);
                           Intent intent=new Intent();
                           intent.setAction("android.rioan.cf.actionDetails");
                           intent.putExtra("act_id", rcmd_msg_id);
                           startActivity(intent);
                       }
                    }
                });
                TextView textView1=new TextView(HotComt.this);
                textView1.setLayoutParams(layoutParams1);
                textView1.setBackgroundResource(R.color.listView_divider);
                tuij.addView(textView);
                tuij.addView(textView1);
            }
            // Tweets go to the ListView after all recommendation rows have been added.
            TextViewAdapter textViewAdapter=new TextViewAdapter(HotComt.this,indexes);
            listview.setAdapter(textViewAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent=new Intent();
                    intent.setAction("android.rioan.cf.totrendcomt");
                    intent.putExtra("message","message");
                    // Looks up the clicked Index in indexes by position, matching the order the
                    // adapter lays them out.
                    intent.putExtra("trend_id", indexes.get(i).getTrend_id());
                    startActivity(intent);
                }
            });
        }
    };
    /**
     * Fetches the first page, since 0 and size 20, in one request; execute("").get() blocks this
     * thread until the reply string is ready.
     */
    Runnable loadHot=new Runnable() {
        @Override
        public void run() {
            JSONObject jsonObject1;
            final Asycn asycn=new Asycn();
            final JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("since",0);
                jsonObject.put("size",20);
                asycn.request(HotComt.this,jsonObject,"trend.tweet_list");
                String result=asycn.execute("").get();
                // A null reply does nothing, leaving both lists empty.
                if (result==null){

                }else {
                    jsonObject1=new JSONObject(result);
                    // Only a matching errcode posts the data; otherwise the screen stays empty.
                    if (jsonObject1.getString("errcode").equals("AAAAAAA")){
                        JSONObject json=jsonObject1.getJSONObject("data");
                        Bundle bundle=new Bundle();
                        // Both arrays are read as strings so they can travel in the Bundle and be
                        // parsed by Gson on the main thread.
                        bundle.putString("rcmd",json.getString("rcmd"));
                       bundle.putString("tweet",json.getString("tweet"));
                        Message message=new Message();
                        message.setData(bundle);
                        message.what=1;
                        handler.sendMessage(message);
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
}
