/*
 * Shows a search screen in one of five modes, chosen by the "type" extra of the launching intent:
 * prj, tzr, cyz, act or zm. The screen has four drop-down filter columns and one result list.
 * onCreate fills each column's choice list from JSON stored in the "config" preferences, then
 * starts the mode's Runnable on a new thread. That Runnable posts a JSON request, waits for the
 * reply and hands the parsed list to handler, which installs an adapter and a click listener on
 * the main thread. Choosing a filter in showPopupWindow stores it in the config_* fields and
 * reruns the mode's Runnable from the first page, while onRefresh and onLoadMore use start to
 * track pages of 20 rows.
 */
package com.elrovel.www.cf.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrovel.www.cf.Adapter.Arraylist_Adapter;
import com.elrovel.www.cf.Adapter.FansorAttAdapter;
import com.elrovel.www.cf.Adapter.MyAnythingAdapter;
import com.elrovel.www.cf.Adapter.SearchAdapter;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Act;
import com.elrovel.www.cf.Entity.City;
import com.elrovel.www.cf.Entity.Config;
import com.elrovel.www.cf.Entity.Find;
import com.elrovel.www.cf.Entity.Index;
import com.elrovel.www.cf.Entity.User;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.Tishi;
import com.elrovel.www.cf.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import swipemenulistview.SwipeMenuListView;

/**
 * Acts as its own XListView listener, so once onCreate registers it, the list's pull-to-refresh
 * and load-more gestures arrive at onRefresh and onLoadMore below.
 */
public class FoundSearch extends BaseActivity implements XListView.IXListViewListener{
    /**
     * The four column headers. Their current text is also what showPopupWindow compares each entry
     * against when it places the tick mark.
     */
    TextView area,industry,stage,financed_amount;
    SwipeMenuListView listview;
    ImageButton go_back;
    /**
     * Choice lists for the four columns, in header order. Index 0 of each list is the header label
     * and later indexes are the real choices. A click's index into these lists decides what is
     * sent, so their order must match the mappings in showPopupWindow.
     */
    ArrayList<String> cities,areas,proj_progress,financed;
    Intent intent;
    TextView title;
    ArrayList<Find> findlist;
    ArrayList<Index> indexes;
    SearchAdapter searchAdapter;
    /**
     * config holds the choice data as JSON strings. user holds the login, and a non-null "user_id"
     * there is what lets most result rows open.
     */
    SharedPreferences config,user;
    String config_3;
    ArrayList<User> users;
    /**
     * Starts as an empty list rather than null, so onLoadMore can read its size before the first
     * act reply arrives.
     */
    ArrayList<Act> acts=new ArrayList<Act>();
    Arraylist_Adapter ctiy_adapter,areas_adapter,progress_adapter,financed_adapter;
    FansorAttAdapter fansorAttAdapter;
    /**
     * Current filter values; an empty string means no filter and keeps that key out of the
     * request. config_city is the chosen city name, and config_1, config_2 and config_4 follow the
     * second, third and fourth columns. config_5 is used only as the upper bound of a prj funding
     * band.
     */
    String config_city="",config_1="",config_2="",config_4="",config_5="";
    MyAnythingAdapter myAnythingAdapter;
    Asycn asycn;
    /**
     * The mode read from the intent's "type" extra. onCreate calls equals on it at once, so the
     * extra must be present.
     */
    String search_type;
    /**
     * Holds the last parsed reply. Every Runnable and every load-more callback overwrites it, and
     * each reads it only right after setting it.
     */
    JSONObject json;
    /**
     * Created in onCreate on the main thread and used only to delay refresh and load-more work by
     * one second.
     */
    private Handler mHandler;
    /**
     * Number of 20-row pages the list should already hold. A load-more asks for rows from start*20
     * and then increments it, and every new search or refresh sets it back to 1.
     */
    private int start = 1;
    /**
     * Sent as "user_type" to user.get_list: 2 in tzr mode and 1 in cyz mode. It stays 0 in the
     * other modes, which never send it.
     */
    int user_type;
    /**
     * Receives results from the worker threads; it is built during activity construction, so
     * handleMessage runs on the main thread where adapters may be set. Each message carries a
     * one-element ArrayList whose only item is the parsed result list. msg.what picks the mode: 2
     * tzr, 3 prj, 4 cyz, 5 act, 6 zm.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            ArrayList list;
            bundle = msg.getData();
            switch (msg.what) {
                case 2:
                    // Unwraps the result list from its wrapper. Because users and the adapter are
                    // replaced, a new search replaces the shown rows rather than adding to them.
                    list = bundle.getParcelableArrayList("tzr");
                    users = (ArrayList) list.get(0);
                    fansorAttAdapter = new FansorAttAdapter(FoundSearch.this, users, "str");
                    listview.setAdapter(fansorAttAdapter);
                    // The listener is set again for each result, so it always reads the users list
                    // the new adapter shows.
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A row opens only for a logged-in user, shown by a stored user_id;
                            // otherwise Tishi.tishi is called and nothing starts.
                            if (user.getString("user_id", null) != null) {
                                Intent intent = new Intent();
                                // The clicked position is one past the item index, so position 1
                                // opens the first user in the list.
                                intent.putExtra("user_id", (long) users.get(position - 1).getUser_id());
                                intent.setAction("android.rioan.cf.toentrepreneur");
                                startActivity(intent);
                            } else {
                                Tishi.tishi(FoundSearch.this);
                            }
                        }
                    });
                    break;
                case 3:

                    list = bundle.getParcelableArrayList("prj");
                    findlist = (ArrayList) list.get(0);
                    // Built over findlist, the same list onLoadMore appends to before it calls
                    // notifyDataSetChanged on searchAdapter.
                    searchAdapter = new SearchAdapter(FoundSearch.this, findlist, "tag");
                    listview.setAdapter(searchAdapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (user.getString("user_id", null) != null) {
                                Intent intent = new Intent();
                                // Both the project id and its owner's id go with the intent, each
                                // read from the row at position minus one.
                                intent.putExtra("proj_id", findlist.get(position - 1).getProj_id());
                                intent.putExtra("proj_user_id",findlist.get(position-1).getUser_id());
                                intent.setAction("android.rioan.cf.toprjdetails");
                                startActivity(intent);
                            } else {
                                Tishi.tishi(FoundSearch.this);
                            }
                        }
                    });
                    break;
                case 4:
                    // cyz results use the same adapter and click handling as tzr; only the bundle
                    // key and msg.what differ.
                    list = bundle.getParcelableArrayList("cyz");
                    users = (ArrayList) list.get(0);
                    fansorAttAdapter = new FansorAttAdapter(FoundSearch.this, users, "str");
                    listview.setAdapter(fansorAttAdapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (user.getString("user_id", null) != null) {
                                Intent intent = new Intent();
                                intent.putExtra("user_id", (long) users.get(position - 1).getUser_id());
                                intent.setAction("android.rioan.cf.toentrepreneur");
                                startActivity(intent);
                            } else {
                                Tishi.tishi(FoundSearch.this);
                            }
                        }
                    });
                    break;
                case 5:
                    list = bundle.getParcelableArrayList("act");
                    acts = (ArrayList) list.get(0);
                    // Kept in a field because onLoadMore notifies this adapter after appending a
                    // page to acts.
                    myAnythingAdapter = new MyAnythingAdapter(FoundSearch.this, acts);
                    listview.setAdapter(myAnythingAdapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Unlike the other modes, act rows open their details screen without
                            // checking for a logged-in user.
                            Intent intent = new Intent();
                            intent.setAction("android.rioan.cf.actionDetails");
                            intent.putExtra("act_id", acts.get(position - 1).getAct_id());
                            startActivity(intent);
                        }
                    });
                    break;
                case 6:
                    list = bundle.getParcelableArrayList("Index");
                    indexes = (ArrayList) list.get(0);
                    // Each result, an empty one too, gets an adapter over the new indexes, so the
                    // rows shown are the ones the click listener below reads.
                    searchAdapter = new SearchAdapter(FoundSearch.this, indexes);
                    listview.setAdapter(searchAdapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only rows whose trend type equals "B" respond to a click, and other
                            // rows ignore it. equals is called on getTrend_type, so that value
                            // must not be null.
                            if (indexes.get(position - 1).getTrend_type().equals("B")) {
                                if (user.getString("user_id", null) != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra("trend_id", indexes.get(position - 1).getTrend_id());
                                    intent.setAction("android.rioan.cf.totrendcomt");
                                    intent.putExtra("message", "message");
                                    startActivity(intent);
                                } else {
                                    Tishi.tishi(FoundSearch.this);
                                }
                            }
                        }
                    });
                    break;
            }
            // Every message is passed on to the base Handler after the switch, including any what
            // value not listed above.
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        BarTintManager.addbar(this);
        area=(TextView) findViewById(R.id.area);
        industry=(TextView) findViewById(R.id.industry);
        stage=(TextView) findViewById(R.id.stage);
        financed_amount=(TextView) findViewById(R.id.financed_amount);
        listview=(SwipeMenuListView) findViewById(R.id.listview);
        listview.setDividerHeight(0);
        // Turns on the load-more footer and sends the list's refresh and load-more gestures to
        // this activity.
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        mHandler=new Handler();
        title=(TextView) findViewById(R.id.title);
        intent=getIntent();
        cities=new ArrayList<>();
        areas=new ArrayList<>();
        proj_progress=new ArrayList<>();
        financed=new ArrayList<>();
        // Choice data is read from JSON arrays stored under fixed keys. Each key a mode uses must
        // be present, because that list's size is read without a null check.
        config=getSharedPreferences("config",MODE_PRIVATE);
        Gson gson=new Gson();
        // One TypeToken type serves all six config keys below, since each key holds an array of
        // Config objects.
        Type type=new TypeToken<ArrayList<Config>>(){}.getType();
        // The local proj_progress declared here shadows the field of the same name. For the rest
        // of onCreate, the bare name is the parsed Config list and this.proj_progress is the
        // column's String choice list.
        ArrayList<Config> investment_area,proj_progress,touzi_jibe,user_role,
                pioneer_state,investment_state;
        investment_area=gson.fromJson(config.getString("investment_area", null),type);
        proj_progress=gson.fromJson(config.getString("proj_progress", null),type);
        touzi_jibe=gson.fromJson(config.getString("touzi_jibe", null),type);
        user_role=gson.fromJson(config.getString("user_role", null),type);
        pioneer_state=gson.fromJson(config.getString("pioneer_state", null),type);
        investment_state=gson.fromJson(config.getString("investment_state",null),type);


        // Each branch first sets the title and the four header labels, then adds those labels as
        // entry 0 of the matching lists, so index 0 always means no filter. A type outside the
        // five modes matches no branch, so the columns keep their layout text and no request
        // starts.
        search_type=intent.getStringExtra("type");
        if (search_type.equals("prj")) {
            title.setText("找项目");
            area.setText("城市");
            industry.setText("行业");
            stage.setText("阶段");
            financed_amount.setText("融资额");
            cities.add("城市");
            areas.add("行业");
            this.proj_progress.add("阶段");
            financed.add("融资额");
            // In prj mode, industries fill the second column and the parsed progress stages fill
            // the third.
            for(int i=0;i<investment_area.size();i++){
                Log.i("size","size"+investment_area.get(i).getName());
                areas.add(investment_area.get(i).getName());
            }
            for(int i=0;i<proj_progress.size();i++){
                this.proj_progress.add(proj_progress.get(i).getName());
            }
            // Fixed funding bands for the fourth column. showPopupWindow maps indexes 1 to 5 onto
            // start and end values, so adding or reordering a band needs that mapping changed too.
            financed.add("50万以下");
            financed.add("50万到500万");
            financed.add("501万到1000万");
            financed.add("1001万到5000万");
            financed.add("5000万以上");
        } else if (search_type.equals("tzr")) {
            title.setText("找投资");
            area.setText("城市");
            industry.setText("级别");
            stage.setText("行业");
            financed_amount.setText("阶段");
            // tzr orders its columns as investment level second, industry third and investment
            // stage fourth. This order matches the keys the tzr request sends for config_1,
            // config_2 and config_4.
            user_type=2;
            cities.add("城市");
            areas.add("级别");
            this.proj_progress.add("行业");
            financed.add("阶段");
            for(int i=0;i<investment_area.size();i++){
                this.proj_progress.add(investment_area.get(i).getName());
            }
            for(int i=0;i<investment_state.size();i++){
                financed.add(investment_state.get(i).getName());
            }
            for(int i=0;i<touzi_jibe.size();i++){
                areas.add(touzi_jibe.get(i).getName());
            }
        } else if (search_type.equals("cyz")) {
            title.setText("找伙伴");
            user_type=1;
            area.setText("城市");
            industry.setText("角色");
            stage.setText("工龄");
            financed_amount.setText("状态");
            cities.add("城市");
            areas.add("角色");
            this.proj_progress.add("工龄");
            financed.add("状态");
            // These six work-length choices are sent by index, not by text; for example, the entry
            // at index 3 sends work_year "3".
            this.proj_progress.add("一年以内");
            this.proj_progress.add("1-2年");
            this.proj_progress.add("2-3年");
            this.proj_progress.add("3-5年");
            this.proj_progress.add("5-8年");
            this.proj_progress.add("8年以上");
            for(int i=0;i<pioneer_state.size();i++){
                financed.add(pioneer_state.get(i).getName());
            }
            for(int i=0;i<user_role.size();i++){
                // Roles whose name equals the literal compared here are left out of the cyz list;
                // the rest are added in stored order.
                if(!user_role.get(i).getName().equals("投资人")) {
                    areas.add(user_role.get(i).getName());
                }
            }
        } else if (search_type.equals("act")) {
            title.setText("找活动");
            area.setText("城市");
            industry.setText("行业");
            stage.setText("时间");
            financed_amount.setText("是否收费");
            cities.add("城市");
            areas.add("活动行业");
            this.proj_progress.add("查询时间");
            financed.add("是否收费");
            // Time ranges for act are also sent by index, as "day": the first range sends "1" and
            // the last sends "5".
            this.proj_progress.add("三日内");
            this.proj_progress.add("一周内");
            this.proj_progress.add("半月内");
            this.proj_progress.add("一月内");
            this.proj_progress.add("一月后");
            // The fee choices reach the request through their index: index 1 sends is_fee 1 and
            // index 2 sends is_fee 0.
            financed.add("是");
            financed.add("否");
            for(int i=0;i<investment_area.size();i++){
                areas.add(investment_area.get(i).getName());
            }
        } else if (search_type.equals("zm")) {
            // zm shows no filter columns: all four headers are hidden and its choice lists hold
            // only empty placeholders. Its request starts right here rather than in the dispatch
            // at the end of onCreate.
            title.setText("找招募");
            cities.add("");
            areas.add("");
            this.proj_progress.add("");
            financed.add("");
            industry.setVisibility(View.GONE);
            stage.setVisibility(View.GONE);
            financed_amount.setVisibility(View.GONE);
            area.setVisibility(View.GONE);
            new Thread(zm).start();
        }
        // City names are appended after entry 0 in every mode, zm included. The "city" key must
        // hold a list, since its size is read directly.
        Type type1=new TypeToken<ArrayList<City>>(){}.getType();
        ArrayList<City> citieses=gson.fromJson(config.getString("city",null),type1);

        for(int i=0;i<citieses.size();i++){
            cities.add(citieses.get(i).getCity_name());
        }
        // Each header opens a popup over its own choice list; showPopupWindow tells the columns
        // apart by which list object it receives.
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v,cities);
            }
        });
        industry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v,areas);
            }
        });
        stage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v,FoundSearch.this.proj_progress);
            }
        });
        financed_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v,financed);
            }
        });

        // Must be set before the threads below start, because prj and act read user_id from it
        // when they build their request.
        user=getSharedPreferences("user",MODE_PRIVATE);
        // Starts the first page for the mode. zm started its own thread above and matches none of
        // these branches.
        if(intent.getStringExtra("type").equals("prj")){
            new Thread(prj).start();
        }else if(intent.getStringExtra("type").equals("tzr")){
            new Thread(tzr).start();
        }else if(intent.getStringExtra("type").equals("cyz")){
            new Thread(cyz).start();
        }else if(intent.getStringExtra("type").equals("act")){
            new Thread(act).start();
        }
    }
    public void serch(View view){
    }
    /**
     * Only a view with the goback id closes the screen; any other view passed in is ignored.
     */
    public void go(View view){
        if(view.getId()==R.id.goback){
            finish();
        }
    }
    private void geneItems() {
    }
    /**
     * Fetches the first 20 projects that match the current filters and sends them to handler as
     * message 3. It runs on its own thread because get() waits for the reply.
     */
    Runnable prj=new Runnable() {
        @Override
        public void run() {
            try {
                Asycn asycn=new Asycn();
                JSONObject json=new JSONObject();
                // org.json's put removes the key when the value is null, so without a stored login
                // the request carries no user_id.
                json.put("user_id",user.getString("user_id",null));
                json.put("type","A");
                Log.i("config_city","config_city"+config_city);
                // Filter keys are added only when set, so an empty field sends no filter for that
                // column.
                if(!config_city.equals("")) {
                    json.put("city", config_city);
                }
                if(!config_1.equals("")) {
                    json.put("proj_area", config_1);
                }
                if(!config_2.equals("")) {
                    json.put("proj_grogress", config_2);
                }
                // Both bounds go together: config_4 is the lower end and config_5 the upper end of
                // the band, for example "50" and "500" for the second band.
                if(!config_4.equals("")) {
                    json.put("finc_amount_start", config_4);
                    json.put("finc_amount_end", config_5);
                }
                // since 0 asks for the first page; onLoadMore continues from start*20.
                json.put("since",0);
                json.put("size",20);
                asycn.request(FoundSearch.this,json,"proj.get_list");
            // get() blocks this worker thread until the reply arrives. A failed or interrupted
            // wait lands in the catch blocks below and leaves the shown list unchanged.
            String result = asycn.execute("").get();
            if (result != null) {
                FoundSearch.this.json = new JSONObject(result);
                // Only a reply whose errcode matches this code is shown. Any other reply is
                // dropped without sending a message.
                if (FoundSearch.this.json.get("errcode").toString().equals("AAAAAAA")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Find>>() {}.getType();
                    findlist = gson.fromJson(FoundSearch.this.json.getString("data"), type);
                    // Wrapping the list in a one-element ArrayList lets it travel through the
                    // Bundle as a parcelable array list; the handler unwraps it with get(0).
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(findlist);
                    Bundle b = new Bundle();
                    b.putParcelableArrayList("prj", arrayList);
                    Message msg = new Message();
                    msg.setData(b);
                    msg.what = 3;
                    handler.sendMessage(msg);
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
     * Fetches the first 20 activities and sends them to handler as message 5. Here the login goes
     * as viewed_user_id rather than user_id.
     */
    Runnable act=new Runnable() {
        @Override
        public void run() {
            try {
                Asycn asycn=new Asycn();
                JSONObject json=new JSONObject();
                json.put("viewed_user_id",user.getString("user_id",null));
                json.put("type","A");
                json.put("since",0);
                json.put("size",20);
                if(!config_city.equals("")) {
                    json.put("city", config_city);
                }
                if(!"".equals(config_1)) {
                    json.put("investment_area", config_1);
                }
                if(!"".equals(config_2)) {
                    json.put("day", config_2);
                }
                // config_4 holds the chosen fee index as text, so "1" sends is_fee 1 and any other
                // set index sends 0. An empty value sends no is_fee at all.
                if(!TextUtils.isEmpty(config_4)){
                    if(config_4.equalsIgnoreCase("1")){
                        json.put("is_fee",1);
                    }else {
                        json.put("is_fee",0);
                    }
                }
                asycn.request(FoundSearch.this,json,"act.get_list");
                String result=asycn.execute("").get();
                if(result!=null){
                    FoundSearch.this.json=new JSONObject(result);
                    if(FoundSearch.this.json.get("errcode").toString().equals("AAAAAAA")){
                        Type type=new TypeToken<ArrayList<Act>>(){}.getType();
                        Gson gson=new Gson();
                        acts=gson.fromJson(FoundSearch.this.json.getString("data"),type);
                        ArrayList arrayList=new ArrayList();
                        arrayList.add(acts);
                        Message msg=new Message();
                        Bundle b=new Bundle();
                        b.putParcelableArrayList("act", arrayList);
                        msg.what=5;
                        msg.setData(b);
                        handler.sendMessage(msg);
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
     * Fetches partner users through user.get_list with user_type 1 and sends them to handler as
     * message 4. Role and state filters go as display text, but work_year goes as the chosen
     * index.
     */
    Runnable cyz=new Runnable() {
        @Override
        public void run() {
            try {
                Asycn asycn=new Asycn();
                JSONObject json=new JSONObject();
                json.put("user_type",user_type);
                json.put("since",0);
                json.put("size",20);
                // User searches send the city as common_area, not as city like prj and act.
                if(!config_city.equals("")){
                    json.put("common_area",config_city);
                }
                if(!config_1.equals("")) {
                    json.put("user_role_text", config_1);
                }
                if(!config_2.equals("")) {
                    json.put("work_year", config_2);
                }
                if(!config_4.equals("")) {
                    json.put("pioneer_state_text", config_4);
                }
                json.put("since",0);
                json.put("size",20);
                asycn.request(FoundSearch.this,json,"user.get_list");
                String result=asycn.execute("").get();
                if(result!=null){
                    FoundSearch.this.json=new JSONObject(result);
                    if(FoundSearch.this.json.get("errcode").toString().equals("AAAAAAA")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<User>>() {
                        }.getType();
                        users = gson.fromJson(FoundSearch.this.json.get("data").toString(), type);
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(users);
                        Bundle b = new Bundle();
                        b.putParcelableArrayList("cyz", arrayList);
                        Message msg = new Message();
                        msg.setData(b);
                        msg.what = 4;
                        handler.sendMessage(msg);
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
     * Same request as cyz but with user_type 2 and investor filter keys; results go to handler as
     * message 2. All three column filters are sent as display text.
     */
    Runnable tzr=new Runnable() {
        @Override
        public void run() {
            try {
                Asycn asycn=new Asycn();
                JSONObject json=new JSONObject();
                json.put("user_type",user_type);
                json.put("since",0);
                json.put("size",20);
                if(!config_city.equals("")) {
                    json.put("common_area", config_city);
                }
                if(!config_1.equals("")) {
                    json.put("position", config_1);
                }
                if(!config_2.equals("")) {
                    json.put("investment_area_text", config_2);
                }
                if(!config_4.equals("")) {
                    json.put("investment_state_text", config_4);
                }
                json.put("since",0);
                json.put("size",20);
                asycn.request(FoundSearch.this,json,"user.get_list");
                String result=asycn.execute("").get();
                if(result!=null){
                    FoundSearch.this.json=new JSONObject(result);
                    if(FoundSearch.this.json.get("errcode").toString().equals("AAAAAAA")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<User>>() {
                        }.getType();
                        users = gson.fromJson(FoundSearch.this.json.get("data").toString(), type);
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(users);
                        Bundle b = new Bundle();
                        b.putParcelableArrayList("tzr", arrayList);
                        Message msg = new Message();
                        msg.setData(b);
                        msg.what = 2;
                        handler.sendMessage(msg);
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
     * Fetches the first 20 trends of type "B", with no column filters, and sends them to handler
     * as message 6. onLoadMore has no branch for zm, so this mode only ever shows a first page.
     */
    Runnable zm=new Runnable() {
        @Override
        public void run() {
            try {
                Asycn asycn=new Asycn();
                JSONObject json=new JSONObject();
                json.put("type","A");
                json.put("since",0);
                json.put("trend_type","B");
                json.put("size",20);
                asycn.request(FoundSearch.this,json,"trend.get_list");
                String result=asycn.execute("").get();
                if(result!=null){
                    FoundSearch.this.json=new JSONObject(result);
                    if(FoundSearch.this.json.get("errcode").toString().equals("AAAAAAA")){
                        Type type=new TypeToken<ArrayList<Index>>(){}.getType();
                        Gson gson=new Gson();
                        indexes=gson.fromJson(FoundSearch.this.json.getString("data"),type);
                        ArrayList arrayList=new ArrayList();
                        arrayList.add(indexes);
                        Message msg=new Message();
                        Bundle b=new Bundle();
                        b.putParcelableArrayList("Index", arrayList);
                        msg.what=6;
                        msg.setData(b);
                        handler.sendMessage(msg);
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
     * Ends both list indicators and sets the refresh-time label. It is called whether a page
     * arrives, fails, or is never requested.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        // The work is delayed one second on mHandler, so it runs on the main thread and only
        // starts the network thread from there.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run(){
                // A refresh reloads the first page, so paging restarts at one page. The mode's
                // handler case then replaces the adapter with the new list.
                start = 1;
                if (search_type.equals("zm")) {
                    new Thread(zm).start();
                } else if (search_type.equals("prj")) {
                    new Thread(prj).start();
                } else if (search_type.equals("act")) {
                    new Thread(act).start();
                } else if (search_type.equals("tzr")) {
                    new Thread(tzr).start();
                } else if (search_type.equals("cyz")) {
                    new Thread(cyz).start();
                }
                // onLoad runs right after the thread starts, so the refresh indicator stops
                // without waiting for the reply.
                onLoad();
            }
        }, 1000);

    }

    /**
     * Loads the next page of 20 rows for the current mode, with the same filter keys and values as
     * the mode's first page. It runs on the main thread through mHandler; each request's reply is
     * handled in its onPostExecute, so the UI does not wait for the network.
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (search_type.equals("prj")) {
                        // A further page is requested only when the shown list fills every page so
                        // far; with start 1 that means at least 20 rows, so a short first page
                        // ends paging. Before the first page arrives there is no list yet.
                        if (findlist != null && findlist.size() >= start*20) {
                            // The reply is appended to the list the adapter already shows, so
                            // after notifyDataSetChanged the old rows come first, followed by the
                            // new page.
                            Asycn asycn = new Asycn() {
                                @Override
                                protected void onPostExecute(String result) {
                                    super.onPostExecute(result);
                                    try {
                                        if (result != null) {
                                            FoundSearch.this.json = new JSONObject(result);
                                            if (FoundSearch.this.json.get("errcode").toString().equals("AAAAAAA")) {
                                                Gson gson = new Gson();
                                                Type type = new TypeToken<ArrayList<Find>>() {}.getType();
                                                ArrayList<Find> findlist = gson.fromJson(FoundSearch.this.json.getString("data"), type);
                                                // The local findlist holds only the new page; the
                                                // field it is added to is the one the adapter reads.
                                                FoundSearch.this.findlist.addAll(findlist);
                                                searchAdapter.notifyDataSetChanged();
                                                onLoad();
                                            } else {
                                                onLoad();
                                            }
                                        } else {
                                            onLoad();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            JSONObject json = new JSONObject();
                            json.put("user_id", user.getString("user_id", null));
                            json.put("type", "A");
                            // end_time is filled with the last shown row. The page check above
                            // guarantees at least 20 rows, so the list is never empty here.
                            json.put("end_time", findlist.get(findlist.size() - 1));
                            Log.i("config_city", "config_city" + config_city);
                            if (!config_city.equals("")) {
                                json.put("city", config_city);
                            }
                            if (!config_1.equals("")) {
                                json.put("proj_area", config_1);
                            }
                            if (!config_2.equals("")) {
                                json.put("proj_grogress", config_2);
                            }
                            if (!config_4.equals("")) {
                                json.put("finc_amount_start", config_4);
                                json.put("finc_amount_end", config_5);
                            }
                            // Worked example: after a full first page start is 1, so this asks for
                            // rows from 20 and start becomes 2. The next call then needs at least
                            // 40 rows shown, so a second page of 15 rows, 35 in all, ends paging.
                            json.put("since", start*20);
                            start++;
                            json.put("size", 20);
                            asycn.request(FoundSearch.this, json, "proj.get_list");
                            asycn.execute("");
                        } else {
                            onLoad();
                        }
                    } else if (search_type.equals("tzr") || search_type.equals("cyz")) {
                        // tzr and cyz share this branch; each sends the filter keys of its own first
                        // page.
                        if (users != null && users.size() >= start * 20) {
                            Asycn asycn = new Asycn() {
                                @Override
                                protected void onPostExecute(String result) {
                                    super.onPostExecute(result);
                                    try {
                                        if (result != null) {
                                            FoundSearch.this.json = new JSONObject(result);
                                            if (FoundSearch.this.json.get("errcode").toString().equals("AAAAAAA")) {
                                                Gson gson = new Gson();
                                                Type type = new TypeToken<ArrayList<User>>() {
                                                }.getType();
                                                ArrayList<User> users = gson.fromJson(FoundSearch.this.json.get("data").toString(), type);
                                                FoundSearch.this.users.addAll(users);
                                                fansorAttAdapter.notifyDataSetChanged();
                                                onLoad();
                                            } else {
                                                onLoad();
                                            }
                                        } else {
                                            onLoad();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            JSONObject json = new JSONObject();
                            // The same user_type as the first page is sent, so tzr keeps searching
                            // investors and cyz keeps searching partners.
                            json.put("user_type", user_type);
                            json.put("since",start*20);
                            Log.i("start","start"+json.getString("since"));
                            start++;
                            json.put("size", 20);
                            if (!config_city.equals("")) {
                                json.put("common_area", config_city);
                            }
                            if (!config_1.equals("")) {
                                json.put(search_type.equals("tzr") ? "position" : "user_role_text", config_1);
                            }
                            if (!config_2.equals("")) {
                                json.put(search_type.equals("tzr") ? "investment_area_text" : "work_year", config_2);
                            }
                            if (!config_4.equals("")) {
                                json.put(search_type.equals("tzr") ? "investment_state_text" : "pioneer_state_text", config_4);
                            }
                            asycn.request(FoundSearch.this, json, "user.get_list");
                            asycn.execute("");
                        } else {
                            onLoad();
                        }
                    } else if (search_type.equals("act")) {
                        // acts starts empty, so before an act reply arrives 0 is below 20 and only
                        // onLoad runs.
                        if (acts.size() >= start * 20) {
                            Asycn asycn = new Asycn() {
                                @Override
                                protected void onPostExecute(String result) {
                                    super.onPostExecute(result);
                                    try {
                                        if (result != null) {
                                            FoundSearch.this.json = new JSONObject(result);
                                            if (FoundSearch.this.json.get("errcode").toString().equals("AAAAAAA")) {
                                                Type type = new TypeToken<ArrayList<Act>>() {
                                                }.getType();
                                                Gson gson = new Gson();
                                                ArrayList<Act> acts = gson.fromJson(FoundSearch.this.json.getString("data"), type);
                                                FoundSearch.this.acts.addAll(acts);
                                                myAnythingAdapter.notifyDataSetChanged();
                                                onLoad();
                                            } else {
                                                onLoad();
                                            }
                                        } else {
                                            onLoad();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            JSONObject json = new JSONObject();
                            // Apart from since, the keys and values match the act Runnable's
                            // first-page request.
                            json.put("viewed_user_id", user.getString("user_id", null));
                            json.put("type", "A");
                            json.put("since", start*20);
                            start++;
                            json.put("size", 20);
                            if (!config_city.equals("")) {
                                json.put("city", config_city);
                            }
                            if (!config_1.equals("")) {
                                json.put("investment_area", config_1);
                            }
                            if (!config_2.equals("")) {
                                json.put("day", config_2);
                            }
                            // As on the first page, config_4 holds the chosen index as text, so "1"
                            // means fee-charging and any other index means free.
                            if (!config_4.equals("")) {
                                json.put("is_fee", config_4.equalsIgnoreCase("1") ? 1 : 0);
                            }
                            asycn.request(FoundSearch.this, json, "act.get_list");
                            asycn.execute("");
                        } else {
                            onLoad();
                        }
                    }else{
                        onLoad();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, 1000);
    }
    /**
     * Builds a drop-down under the clicked header with one row per entry of arrayList, each row
     * followed by a 1dp grey divider. Clicking a row sets that header's text, updates the matching
     * config field and, for most choices, restarts the search from the first page; the popup then
     * closes.
     */
    private void showPopupWindow(View view, final ArrayList<String> arrayList){
        // The user preferences are fetched again, so threads started by a choice read the current
        // login.
        user=getSharedPreferences("user", MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);//调用系统的布局服务加载界面
        View pop = inflater.inflate(R.layout.popup_type,null,false);
        LinearLayout lay=(LinearLayout) pop.findViewById(R.id.popWindow);
        RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sizes in dp are converted to pixels for this screen and cast to int, which truncates. At
        // density 1.5, for example, the 1dp divider is 1.5 px and becomes 1, and the 10dp margin
        // becomes 15.
        LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,getResources().getDisplayMetrics()));
        int b= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getResources().getDisplayMetrics());
        params2.setMargins(b,b,b,b);
        params.setMargins(b,b,b,b);
        // The rows are kept in an array so each click listener below can read its own row by
        // index.
        final TextView[] text=new TextView[arrayList.size()];
        for(int i=0;i<arrayList.size();i++){
            text[i]=new TextView(this);
            text[i].setText(arrayList.get(i));
            text[i].setLayoutParams(params);
            text[i].setGravity(Gravity.LEFT);
            TextView te=new TextView(this);
            te.setLayoutParams(params1);
            te.setBackgroundColor(Color.argb(255,220,220,220));
            // A row whose text equals the current text of any of the four headers gets a tick icon
            // aligned right. For example, after a city is chosen, that city is ticked the next
            // time the city list opens.
            if(text[i].getText().toString().equals(area.getText())||text[i].getText().toString().equals(industry.getText())||text[i].getText().toString().equals(stage.getText())||text[i].getText().toString().equals(financed_amount.getText())) {
                RelativeLayout r= new RelativeLayout(this);
                r.setLayoutParams(params);
                r.addView(text[i]);
                ImageView imageView=new ImageView(this);
                imageView.setImageResource(R.drawable.sign_tick);
                imageView.setLayoutParams(params3);
                r.addView(imageView);
                lay.addView(r);
                lay.addView(te);
            }else {
                lay.addView(text[i]);
                lay.addView(te);
            }
        }
        // The popup is focusable and as wide as the screen. With outside touches enabled and a
        // background set, touching outside it closes it.
        final PopupWindow popWin = new PopupWindow(pop,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.update();//刷新状态
        popWin.setTouchable(true);//悬浮窗口可接收触摸事件
        popWin.setOutsideTouchable(true);//设置外部可点击
        popWin.setBackgroundDrawable(getResources().getDrawable(R.color.white));//要为popWindow设置一个背景才有效

        //声明一个触摸侦听器，这个侦听器是用于，如果你点击了悬浮窗口之外的背景，悬浮窗口会消失。
        popWin.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the outside touch after dismissing keeps it from reaching the views
                // beneath.
                if (event.getAction()==MotionEvent.ACTION_OUTSIDE) {
                    popWin.dismiss();
                    return true;
                }
                return false;

            }
        });
        for (int k = 0; k <= text.length - 1; k++) {
            text[k].setTag(k);//将按钮的索引作为tag
            final int finalK = k;
            text[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // i holds the same index as finalK, read back from the row's tag.
                    int i = (int)v.getTag();
                    Log.i("text[k]","text[k]"+text[finalK].getText().toString());
                    // The clicked column is found by comparing the list object itself with ==, not
                    // its contents, so each column must keep its own list instance.
                    if(arrayList==cities) {
                        area.setText(cities.get(finalK));
                        // Index 0 is the header label, so choosing it clears the city filter.
                        // Unlike the other columns, this choice still starts a new search.
                        if (finalK!=0)
                            config_city = cities.get(finalK);
                        else
                            config_city = "";
                        // A new search shows its first page, so paging starts again from it, as
                        // on refresh; the other filters do the same where they start a search.
                        start = 1;
                        if(intent.getStringExtra("type").equals("prj")){
                            new Thread(prj).start();
                        }else if(intent.getStringExtra("type").equals("tzr")){
                            new Thread(tzr).start();
                        }else if(intent.getStringExtra("type").equals("cyz")){
                            new Thread(cyz).start();
                        }else if(intent.getStringExtra("type").equals("act")){
                            new Thread(act).start();
                        }
                    }else if(arrayList==areas) {
                        // The header text changes for every choice, the header entry included.
                        industry.setText(areas.get(finalK));
                        // Choosing the header entry only clears config_1. No request is sent, so
                        // the shown rows stay until the next search.
                        if (finalK!=0) {
                            config_1 = areas.get(finalK);
                            start = 1;
                            if(intent.getStringExtra("type").equals("prj")){
                                new Thread(prj).start();
                            }else if(intent.getStringExtra("type").equals("tzr")){
                                new Thread(tzr).start();
                            }else if(intent.getStringExtra("type").equals("cyz")){
                                new Thread(cyz).start();
                            }else if(intent.getStringExtra("type").equals("act")){
                                new Thread(act).start();
                            }
                        }
                        else
                            config_1 = "";
                    }else if(arrayList==proj_progress) {
                        stage.setText(proj_progress.get(finalK));
                        if(finalK!=0){
                            start = 1;
                            if (intent.getStringExtra("type").equals("prj")) {
                                config_2 = proj_progress.get(finalK);
                                new Thread(prj).start();
                            } else if (intent.getStringExtra("type").equals("tzr")) {
                                config_2 = proj_progress.get(finalK);
                                new Thread(tzr).start();
                            } else if (intent.getStringExtra("type").equals("cyz")) {
                                // cyz and act send the position as text instead of the entry; for
                                // example, the entry at index 3 sends "3". prj and tzr send the
                                // entry's text.
                                config_2 = finalK+"";
                                new Thread(cyz).start();
                            } else if (intent.getStringExtra("type").equals("act")) {
                                config_2 = finalK+"";
                                new Thread(act).start();
                            }
                        }else
                            config_2 ="";
                    }else if(arrayList==financed){
                        financed_amount.setText(financed.get(finalK));
                        if(intent.getStringExtra("type").equals("prj")) {
                            // prj turns the band into a range: index 3 sends finc_amount_start
                            // "500" and finc_amount_end "1000". Index 5 sets the upper bound to
                            // "0", and index 0 clears both bounds and still searches.
                            if(finalK==1){
                                config_4="0";
                                config_5="50";
                            }else if(finalK==2){
                                config_4="50";
                                config_5="500";
                            }else if(finalK==3){
                                config_4 = "500";
                                config_5 = "1000";
                            }else if(finalK==4){
                                config_4 = "1000";
                                config_5 = "5000";
                            }else if(finalK==5){
                                config_4 = "5000";
                                config_5 = "0";
                            }else {
                                config_4 = "";
                                config_5 = "";
                            }
                            start = 1;
                            new Thread(prj).start();
                        }else {
                            // In the other modes, the header entry clears config_4 without
                            // starting a new search.
                            if(finalK!=0) {
                                start = 1;
                                if (intent.getStringExtra("type").equals("tzr")) {
                                    config_4 = financed.get(finalK);
                                    new Thread(tzr).start();
                                } else if (intent.getStringExtra("type").equals("cyz")) {
                                    config_4 = financed.get(finalK);
                                    new Thread(cyz).start();
                                } else if (intent.getStringExtra("type").equals("act")) {
                                    // act stores the fee index, which the request turns into
                                    // is_fee 1 for index 1 and 0 otherwise.
                                    config_4 = finalK+"";
                                    Log.e("found_search_act",config_4);
                                    new Thread(act).start();
                                }
                            }else
                                config_4="";
                        }
                    }
                    asycn=new Asycn();
                    // The popup closes after every choice, whether or not a search started.
                    popWin.dismiss();
                }
            });
        }
        // The popup is anchored directly below the header view that was clicked.
        popWin.showAsDropDown(view);
    }
}
