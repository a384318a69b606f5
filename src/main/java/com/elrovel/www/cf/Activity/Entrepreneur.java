/*
 * Shows another user's profile page, with a header, five swipeable tabs for their posts, projects
 * and activities, and a details tab. onCreate wires up the views and starts two worker threads,
 * one for the profile and one for the project list. The other lists load when their tab title is
 * tapped. Every worker posts a Bundle to the shared handler under its own what code, 1 to 4, and
 * the handler fills the views on the main thread. Loaded flags stop a tab from fetching twice.
 * Follow, chat, share, fans and follow-list actions all send the viewed user's id taken from the
 * launching Intent.
 */
package com.elrovel.www.cf.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Adapter.MyAnythingAdapter;
import com.elrovel.www.cf.Adapter.SearchAdapter;
import com.elrovel.www.cf.Adapter.ViewPageAdapter;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Act;
import com.elrovel.www.cf.Entity.Constants;
import com.elrovel.www.cf.Entity.Find;
import com.elrovel.www.cf.Entity.Index;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.db.DB_Contacts;
import com.elrovel.www.cf.db.DB_UserSendId;
import com.elrovel.www.cf.help.ConfigUtils;
import com.elrovel.www.cf.help.DateUtils;
import com.elrovel.www.cf.help.Toast;
import com.elrovel.www.cf.view.CircularImage;
import com.elrovel.www.cf.view.CustomViewPager;
import com.elrovel.www.cf.view.ProgressDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-page state in fields, such as the parsed profile, the lists, the loaded flags and the
 * share actions. Worker threads and click listeners read and write these fields, so the order in
 * which replies arrive decides what they hold.
 */
public class Entrepreneur extends  BaseActivity{
    /**
     * Views on the details page (the fifth tab). They are looked up through its inflated view, not
     * through the activity.
     */
    TextView zhiliao,ce,userid,work,phjd,phly, tgzc,juese,year,workjl,edujl;
    ListView listView_act;

    /**
     * Tab titles, header counters and the empty-list hints. info_tishi is the header's signature
     * line. info_tishi1 to info_tishi4 are the hint views inside the four list pages.
     */
    TextView tucao, prj,recruit,attention2,fens,attention,area,date,fk_count,info_tishi,info_tishi1,info_tishi2,info_tishi3,info_tishi4;
    ImageButton attention_her;
    CircularImage info_headimageview;
    ImageView info_dengji,area_tubiao;
    TextView info_name,attention1;
    ImageView image1,image2,image3,image4,image5,user_type;
    CustomViewPager viewPager;
    ListView listView_tucao,listView_prj,listView_ret;
    RelativeLayout fanss,attentions,prj_comt_send1,prj_comt_send2,prj_comt_send3,prj_comt_send4;
    Button info_bianji_button;
    Button info_bianji_button2;
    LinearLayout line1,line2;
    ArrayList<View> listTitles;
    ArrayList<View> listViews;
    /**
     * Flags with two states. 0 means the list was never delivered, and the handler sets 1 once its
     * message arrives, which turns off the title's fetch in on().
     */
    int tucao_loaded,prj_loaded,recruit_loaded;
    /**
     * Both the request fields and the follow calls send this long as it is. It is 0 when the
     * Intent carried no "user_id" extra.
     */
    long viewed_user_id;
    ArrayList<Index> indexes;
    ArrayList<Find> findlist;
    ArrayList<Act> acts;

    /**
     * jsonObject first holds load_user's request, then the parsed "user" object from message 1,
     * whose is_followed flag the follow button changes in place. json holds the whole data reply
     * and is later reused for the follow request body.
     */
    JSONObject jsonObject,json;
    Asycn asycn;
    Intent intent;
    private ProgressDialog myProgress;
    SharedPreferences user;

    /**
     * Written by on() just before a trends thread starts. load_trends reads it once into a local.
     */
    String trend_type;
    /**
     * These three actions are built only in setShareContent, which message 1 calls. The share
     * button depends on the profile having loaded first.
     */
    private ShareAction sina_shareAction;
    private ShareAction wx_circle_shareAction;
    private ShareAction wx_friend_shareAction;
    /**
     * Builds the page in a fixed order. It finds the views, inflates the five tab pages, attaches
     * the pager adapter and opens on the details tab. Only then does it show one progress dialog
     * and start the two threads, because both threads may dismiss that dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entrepreneur);
        intent=getIntent();

        // The viewed user's id is read once here as a long with default 0; the profile, list, follow
        // and feed requests all send this value.
        viewed_user_id=intent.getLongExtra("user_id",0);
        info_bianji_button2=(Button)findViewById(R.id.info_bianji_button2);
        info_bianji_button=(Button)findViewById(R.id.info_bianji_button);
        area_tubiao=(ImageView)findViewById(R.id.area_tubiao);
        fanss=(RelativeLayout)findViewById(R.id.fanss);
        attentions=(RelativeLayout)findViewById(R.id.attentions);
        fens=(TextView)findViewById(R.id.fens);
        attention=(TextView)findViewById(R.id.attention);
        area=(TextView)findViewById(R.id.area);
        info_name=(TextView)findViewById(R.id.info_name);
        info_tishi=(TextView)findViewById(R.id.info_tishi);
        info_headimageview=(CircularImage)findViewById(R.id.info_headimageview);
        tucao=(TextView)findViewById(R.id.tucao);
        prj=(TextView)findViewById(R.id.prj);
        recruit=(TextView)findViewById(R.id.recruit);
        attention1=(TextView)findViewById(R.id.attention1);
        zhiliao=(TextView)findViewById(R.id.zhiliao);
        attention2=(TextView)findViewById(R.id.attention2);
        attention_her=(ImageButton)findViewById(R.id.attention_her);
        image1=(ImageView)findViewById(R.id.image1);
        image2=(ImageView)findViewById(R.id.image2);
        image3=(ImageView)findViewById(R.id.image3);
        image4=(ImageView)findViewById(R.id.image4);
        image5=(ImageView)findViewById(R.id.image5);
        // The "user" preferences hold the signed-in user's id as a string. Every request sends it
        // as user_id or fans_user_id.
        user=getSharedPreferences("user",MODE_PRIVATE);
        listViews = new ArrayList<View>();
        listTitles = new ArrayList<View>();
        viewPager=(CustomViewPager)findViewById(R.id.viewpager);

        // The first four pages come from the same layout, so each has its own listView,
        // prj_comt_send and info_tishi with the same ids. Each view is looked up through its own
        // inflated root, because a lookup on the activity would not reach these pages.
        LayoutInflater inflater=LayoutInflater.from(this);
        View v1=inflater.inflate(R.layout.prj_comment,null);
        View v2=inflater.inflate(R.layout.prj_comment,null);
        View v3=inflater.inflate(R.layout.prj_comment,null);
        View v4=inflater.inflate(R.layout.prj_comment,null);
        View v5=inflater.inflate(R.layout.ent_zliao,null);
        info_dengji=(ImageView)findViewById(R.id.info_dengji);
        user_type=(ImageView)findViewById(R.id.user_type);

        listView_tucao=(ListView)v1.findViewById(R.id.listView);
        prj_comt_send1=(RelativeLayout)v1.findViewById(R.id.prj_comt_send);
        prj_comt_send2=(RelativeLayout)v2.findViewById(R.id.prj_comt_send);
        prj_comt_send3=(RelativeLayout)v3.findViewById(R.id.prj_comt_send);
        prj_comt_send4=(RelativeLayout)v4.findViewById(R.id.prj_comt_send);
        // The send bar in the shared layout is hidden on all four list pages. This screen only
        // reads lists and never posts to them.
        prj_comt_send1.setVisibility(View.GONE);
        prj_comt_send2.setVisibility(View.GONE);
        prj_comt_send3.setVisibility(View.GONE);
        prj_comt_send4.setVisibility(View.GONE);
        info_tishi1=(TextView)v1.findViewById(R.id.info_tishi);
        info_tishi2=(TextView)v2.findViewById(R.id.info_tishi);
        info_tishi3=(TextView)v3.findViewById(R.id.info_tishi);
        info_tishi4=(TextView)v4.findViewById(R.id.info_tishi);
        listView_prj=(ListView)v2.findViewById(R.id.listView);
        listView_ret=(ListView)v3.findViewById(R.id.listView);
        listView_act=(ListView)v4.findViewById(R.id.listView);

        ce=(TextView)v5.findViewById(R.id.ce);
        userid = (TextView)v5.findViewById(R.id.userid);
        work =(TextView)v5.findViewById(R.id.work);

        phjd = (TextView)v5.findViewById(R.id.phjd);
        phly =(TextView)v5.findViewById(R.id.phly);
        tgzc = (TextView)v5.findViewById(R.id.tgzc);
        line1=(LinearLayout)v5.findViewById(R.id.line1);
        line2=(LinearLayout)v5.findViewById(R.id.line2);
        date=(TextView)v5.findViewById(R.id.date);
        fk_count=(TextView)v5.findViewById(R.id.fk_count);
        juese=(TextView)v5.findViewById(R.id.juese);
        year=(TextView)v5.findViewById(R.id.year);
        workjl=(TextView)v5.findViewById(R.id.workjl);
        edujl=(TextView)v5.findViewById(R.id.edujl);

        // The order in which pages are added fixes the pager index. 0 is tucao, 1 is projects, 2
        // is recruit, 3 is activities and 4 is details. on() and onPageScrolled rely on the same
        // numbers.
        listViews.add(v1);
        listViews.add(v2);
        listViews.add(v3);
        listViews.add(v4);
        listViews.add(v5);

        // The titles list is passed empty. The tab titles are separate TextViews above the pager,
        // and this class colours them itself.
        ViewPageAdapter adapter=new ViewPageAdapter(listViews,listTitles);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // i is the leftmost page on screen while a scroll is under way, so the highlight
                // moves when that page changes, even mid-swipe. For each index, one title turns
                // green (argb 255, 83, 188, 136), the rest turn grey, and only the matching
                // indicator image keeps its drawable.
                if(i==0){
                    tucao.setTextColor(Color.argb(255, 83, 188, 136));
                    prj.setTextColor(Color.GRAY);
                    attention2.setTextColor(Color.GRAY);
                    recruit.setTextColor(Color.GRAY);
                    zhiliao.setTextColor(Color.GRAY);
                    image1.setImageResource(R.drawable.menu_bottom_tip_green);
                    image2.setImageBitmap(null);
                    image3.setImageBitmap(null);
                    image4.setImageBitmap(null);
                    image5.setImageBitmap(null);
                }  else if (i==1){
                    tucao.setTextColor(Color.GRAY);
                    prj.setTextColor(Color.argb(255, 83, 188, 136));
                    recruit.setTextColor(Color.GRAY);
                    zhiliao.setTextColor(Color.GRAY);
                    attention2.setTextColor(Color.GRAY);
                    image1.setImageBitmap(null);
                    image2.setImageResource(R.drawable.menu_bottom_tip_green);
                    image3.setImageBitmap(null);
                    image4.setImageBitmap(null);
                    image5.setImageBitmap(null);
                } else if (i==2) {
                    tucao.setTextColor(Color.GRAY);
                    prj.setTextColor(Color.GRAY);
                    recruit.setTextColor(Color.argb(255, 83, 188, 136));
                    zhiliao.setTextColor(Color.GRAY);
                    attention2.setTextColor(Color.GRAY);
                    image1.setImageBitmap(null);
                    image2.setImageBitmap(null);
                    image3.setImageResource(R.drawable.menu_bottom_tip_green);
                    image4.setImageBitmap(null);
                    image5.setImageBitmap(null);
                }else if (i==3) {
                    tucao.setTextColor(Color.GRAY);
                    prj.setTextColor(Color.GRAY);
                    recruit.setTextColor(Color.GRAY);
                    attention2.setTextColor(Color.argb(255, 83, 188, 136));
                    image1.setImageBitmap(null);
                    image2.setImageBitmap(null);
                    image3.setImageBitmap(null);
                    image4.setImageResource(R.drawable.menu_bottom_tip_green);
                    image5.setImageBitmap(null);
                    zhiliao.setTextColor(Color.GRAY);
                }else if (i==4) {
                    tucao.setTextColor(Color.GRAY);
                    prj.setTextColor(Color.GRAY);
                    recruit.setTextColor(Color.GRAY);
                    attention2.setTextColor(Color.GRAY);
                    zhiliao.setTextColor(Color.argb(255, 83, 188, 136));
                    image1.setImageBitmap(null);
                    image2.setImageBitmap(null);
                    image3.setImageBitmap(null);
                    image4.setImageBitmap(null);
                    image5.setImageResource(R.drawable.menu_bottom_tip_green);
                }
            }
            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Page 4, the details page, is the starting tab. Its content comes from message 1, so it
        // needs no fetch of its own.
        viewPager.setCurrentItem(4);

        // One dialog covers both startup requests. Whichever reply or failure comes first
        // dismisses it.
        myProgress = ProgressDialog.show(Entrepreneur.this, "");
        myProgress.show();
        new Thread(load_user).start();
        // Projects load eagerly here. The other tabs load only when their title is tapped, and
        // prj_loaded is set once message 3 arrives, so the project title does not fetch them again.
        new Thread(load_prj).start();

    }
    /**
     * This Handler is built in a field initializer during construction on the main thread, so it
     * is bound to the main looper. Every worker thread reaches the views through it. Each what
     * code expects the bundle key its worker wrote: "data" for 1, "Index" for 2, "prj" for 3 and
     * "act" for 4.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle=msg.getData();
            switch (msg.what){
                case 1:
                    try {
                        // bundle "data" is the reply's "data" object as a string. It must contain
                        // both a "user" object and a "detail" object, or the JSONException skips
                        // the rest of this case.
                        json=new JSONObject(bundle.getString("data"));
                        jsonObject=(JSONObject)json.get("user");
                       JSONObject detail=(JSONObject)json.get("detail");
                        // The nickname is shown when it is not empty. Otherwise the numeric
                        // user_id is shown, so a user with no nickname appears as their id.
                        if (jsonObject.getString("nick_name")!=null&&jsonObject.getString("nick_name").length()>0)
                        info_name.setText(jsonObject.getString("nick_name"));
                        else
                        info_name.setText(jsonObject.getString("user_id"));
                        userid.setText(jsonObject.getString("user_id"));
                        fens.setText(jsonObject.getString("fans_count"));
                        attention.setText(jsonObject.getString("follow_count"));
                        area.setText(detail.getString("common_area"));
                        // The location icon is only shown when common_area has at least one
                        // character. An empty area hides the icon along with the blank text.
                        if(detail.getString("common_area").length()>0){
                            area_tubiao.setVisibility(View.VISIBLE);
                        } else {
                            area_tubiao.setVisibility(View.GONE);
                        }
                        fens.setText(jsonObject.getString("fans_count"));
                        info_tishi.setText(jsonObject.getString("user_sign"));
                        date.setText(jsonObject.getString("last_login_time"));
                        // The share text is built as the role text, a line break, then the
                        // signature. The title is a fixed prefix plus the nickname. The user id is
                        // read with getInt, so it must fit in an int.
                        setShareContent("角色："+jsonObject.getString("user_role_text")+"\n"+jsonObject.getString("user_sign"),"创业者--"+jsonObject.getString("nick_name"),jsonObject.getString("user_image"),jsonObject.getInt("user_id"));
                        //设置个人信息
                        if(jsonObject.getString("user_image")!=null&&jsonObject.getString("user_image").length()>0){
                            ImageLoader.getInstance().displayImage(jsonObject.getString("user_image"), info_headimageview);
                        }else {
                            info_headimageview.setImageResource(R.drawable.default_portrait);
                        }
                        info_headimageview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(Entrepreneur.this,SpaceImageDetailActivity.class);
                                try {
                                if(jsonObject.getString("user_image")!=null&&jsonObject.getString("user_image").length()>0){
                                    intent.putExtra("imageUrl2",jsonObject.getString("user_image"));
                                }else {
                                    intent.putExtra("imageUrl2", "drawable://" + R.drawable.default_portrait);
                                }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                intent.putExtra("tag",1);
                                int[] location = new int[2] ;
                                info_headimageview.getLocationOnScreen(location);
                                intent.putExtra("locationX", location[0]);
                                intent.putExtra("locationY", location[1]);

                                intent.putExtra("width", info_headimageview.getWidth());
                                intent.putExtra("height", info_headimageview.getHeight());

                                startActivity(intent);
                                overridePendingTransition(0,0);
                            }
                        });
                        // verify_status 3 is the only value that shows the verified badge. The
                        // follow icon starts from the is_followed flag in the profile reply.
                        if(jsonObject.getInt("verify_status")==3)
                        //认证个人信息
                        info_dengji.setVisibility(View.VISIBLE);
                        else
                            info_dengji.setVisibility(View.GONE);
                        //is_followed
                        if(jsonObject.getBoolean("is_followed"))
                        attention_her.setImageResource(R.drawable.nav_follow_people_yet);
                        else
                            attention_her.setImageResource(R.drawable.nav_follow_people);
                        // Each tap sends a user.interact request from the signed-in user to the
                        // viewed user without waiting for a reply. It then flips the icon and the
                        // cached is_followed flag, so the next tap goes the other way. On
                        // unfollow, the local contact row for this pair is also deleted if one
                        // exists.
                        attention_her.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try{
                                    asycn=new Asycn();
                                    json=new JSONObject();
                                    json.put("fans_user_id",user.getString("user_id",null));
                                    json.put("folw_user_id",viewed_user_id );
                                    asycn.request(Entrepreneur.this,json,"user.interact");
                                    asycn.execute("");
                                   if(jsonObject.getBoolean("is_followed")){
                                       attention_her.setImageResource(R.drawable.nav_follow_people);
                                       jsonObject.put("is_followed",false);

                                       DB_Contacts db_contacts=new DB_Contacts(Entrepreneur.this);
                                       if(db_contacts.isHaveSomeOne(user.getString("user_id",null),""+viewed_user_id)){
                                         db_contacts.DeleteOneContacts(user.getString("user_id",null),""+viewed_user_id);
                                       }
                                   }else {
                                       attention_her.setImageResource(R.drawable.nav_follow_people_yet);
                                       jsonObject.put("is_followed", true);
                                   }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Sets the chat display name to the nickname, or to the id when the
                        // nickname is empty. If the local DB_UserSendId store has no row for this
                        // pair, it inserts one marked received, read and pushed, with both times
                        // set to now. It then opens the chat screen by action and closes this
                        // page.
                        info_bianji_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {
                                    if(TextUtils.isEmpty(jsonObject.getString("nick_name")))
                                    {
                                        Constants.user_chat_name=jsonObject.getInt("user_id")+"";
                                    }
                                    else Constants.user_chat_name=jsonObject.getString("nick_name");

                                    DB_UserSendId db_userSendId=new DB_UserSendId(Entrepreneur.this);
                                    Log.i("user_id_send_id",user.getString("user_id",null)+"  "+jsonObject.getInt("user_id"));
                                    if(!db_userSendId.isHaveSomeOne(user.getString("user_id",null),jsonObject.getInt("user_id")+"")){
                                        ContentValues contentValues=new ContentValues();
                                        contentValues.put("recv_user_id",user.getString("user_id",null));
                                        contentValues.put("notice_type","E");
                                        contentValues.put("chat_type","AA");
                                        contentValues.put("notice_content","AA");
                                        contentValues.put("notice_url","AA");
                                        contentValues.put("send_user_id",jsonObject.getInt("user_id")+"");
                                        contentValues.put("send_nick_name",jsonObject.getString("nick_name")+"");
                                        contentValues.put("send_user_image",jsonObject.getString("user_image"));
                                        contentValues.put("Is_Receive", "true");
                                        contentValues.put("Is_Read", "true");
                                        contentValues.put("Is_Pushed", "true");
                                        contentValues.put("create_time", DateUtils.getLocalTime());
                                        contentValues.put("net_notice_id", "111");
                                        contentValues.put("local_time", DateUtils.getLocalTime());
                                        contentValues.put("is_self", true);
                                        db_userSendId.Insert(contentValues);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent intent=new Intent();
                                intent.setAction("android.rioan.cf.noticeChat");
                                intent.putExtra("recv_user_id",user.getString("user_id",null));
                                try {
                                    intent.putExtra("send_user_id",jsonObject.getInt("user_id")+"");
                                    intent.putExtra("notice_type","E");
                                    startActivity(intent);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        // The follow button is hidden for user ids below 200000 and for the
                        // signed-in user's own profile. Integer.valueOf parses the stored id
                        // string for the comparison.
                        if(jsonObject.getInt("user_id")< 200000||jsonObject.getInt("user_id")==Integer.valueOf(user.getString("user_id",null))){
                            attention_her.setVisibility(View.GONE);
                        }
                        fk_count.setText(jsonObject.getString("view_count"));
                        //角色判断
                        if(jsonObject.getInt("user_type")==1){
                            // For user_type 1 the details page fills the role, years, company and
                            // school in line1 and hides line2.
                            user_type.setImageResource(R.drawable.people_career);
                            juese.setText(jsonObject.getString("user_role_text"));
                            year.setText(detail.getString("work_year")+"年");
                            workjl.setText(detail.getString("co_name"));
                            edujl.setText(detail.getString("school"));

                            line2.setVisibility(View.GONE);
                        }else if(jsonObject.getInt("user_type")==2) {

                            // For user_type 2 the details page hides line1 and fills line2
                            // instead. The second button is relabelled "投BP" and the project title
                            // "已投". That label is the only test the button's listener makes later.
                            user_type.setImageResource(R.drawable.people_invest);
                            line1.setVisibility(View.GONE);
                            info_bianji_button2.setText("投BP");
                            prj.setText("已投");
                            juese.setText(jsonObject.getString("user_role_text"));
                            ce.setText(detail.getString("co_name"));
                            work.setText(detail.getString("position"));
                            // Each of the three arrays is joined with commas. For example,
                            // ["A","B","C"] gives "A,B,C". An empty array leaves the string null.
                            String state=null;
                            for(int i=0;i<detail.getJSONArray("investment_state_text").length();i++){
                            if(i==0){
                                state=detail.getJSONArray("investment_state_text").getString(i);
                            }else {
                                state=  state+","+detail.getJSONArray("investment_state_text").getString(i);
                            }
                            }

                            String area=null;
                            for (int i=0;i<detail.getJSONArray("investment_area_text").length();i++){
                                if(i==0){
                                    area=detail.getJSONArray("investment_area_text").getString(i);
                                }else {
                                    area=area+","+detail.getJSONArray("investment_area_text").getString(i);
                                }
                            }
                            String server=null;
                            for(int i=0;i<detail.getJSONArray("service_support_text").length();i++){
                                if(i==0){
                                    server=detail.getJSONArray("service_support_text").getString(i);
                                }else {
                                    server=server+","+detail.getJSONArray("service_support_text").getString(i);
                                }
                            }

                            phjd.setText(state);
                            phly.setText(area);
                            tgzc.setText(server);

                        }
                        // If the label was set to "投BP", the BP sending screen opens for a result
                        // with request code 1000. Otherwise a default_bp_id greater than 0 opens
                        // the BP viewer. If there is none, the toast differs depending on whether
                        // the page shows the signed-in user's own profile.
                        info_bianji_button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(info_bianji_button2.getText().toString().equals("投BP")){
                                    Intent intent=new Intent();
                                    intent.setAction("android.rioan.cf.tomytweetorall");
                                    intent.putExtra("type","bp");//默认选项发送BP
                                    intent.putExtra("bp_send","bp_send");//发送BP时的标志
                                    startActivityForResult(intent,1000);
                                }else {
                                    try {
                                        if(jsonObject.getInt("default_bp_id")>0){
                                            Intent intent=new Intent();
                                            intent.setAction("android.rioan.cf.tolookbp");
                                            // The viewer is given the reply's bp_id field, while
                                            // the check above reads default_bp_id.
                                            intent.putExtra("bp_id",jsonObject.getInt("bp_id"));

                                            intent.putExtra("user_id", jsonObject.getInt("user_id"));
                                            startActivity(intent);
                                        }else {

                                            if(jsonObject.getInt("user_id")==Integer.valueOf(user.getString("user_id",null))){
                                                Toast.toast(Entrepreneur.this,"您还没有设置默认BP");
                                            }
                                            else {
                                                Toast.toast(Entrepreneur.this, "暂无默认BP");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        // The dialog is dismissed only after every view has been filled.
                        myProgress.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // The list is carried as the single element of a parcelable array list, as
                    // packed in load_trends.
                    ArrayList bundles=bundle.getParcelableArrayList("Index");
                    // Element 0 is the list itself, passed through the Bundle as a nested
                    // ArrayList.
                    final ArrayList<Index> indexes=(ArrayList)bundles.get(0);
                   // trend_type tells apart the "C" and "B" requests that share load_trends. Each
                   // message carries the type its request was made for, so a reply fills its own
                   // list and flag even when the other title was tapped before it arrived.
                   String trend_type=bundle.getString("trend_type");
                   // The flag is set before the empty check, so an empty list also counts as
                   // loaded and the tab will not fetch again.
                   if(trend_type.equals("C")) {
                       // tucao_loaded and recruit_loaded mark the tucao and recruit tabs as loaded, so their titles
                       // do not fetch again.
                       tucao_loaded = 1;
                   }else if(trend_type.equals("B")){
                       recruit_loaded=1;
                   }
                    // A non-empty list gets a fresh adapter on the list for its type. An empty
                    // list shows that page's hint text instead.
                    if(indexes.size()>0){
                        if(trend_type.equals("B")) {
                            SearchAdapter adapter = new SearchAdapter(Entrepreneur.this, indexes);

                            listView_ret.setAdapter(adapter);
                        }else if(trend_type.equals("C")){
                            SearchAdapter adapter = new SearchAdapter(Entrepreneur.this, indexes);
                            listView_tucao.setAdapter(adapter);
                        }
                    }else {
                        if (trend_type.equals("B")) {
                            info_tishi3.setVisibility(View.VISIBLE);
                            info_tishi3.setText("此人比较懒，没有留下招募");
                        }
                        else if(trend_type.equals("C")){
                            info_tishi1.setVisibility(View.VISIBLE);
                            info_tishi1.setText("此人比较懒，没有留下吐槽");
                        }
                    }
                    // Only the list this reply filled gets a listener, over this reply's rows.
                    if(trend_type.equals("B"))
                    listView_ret.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Intent intent=new Intent();
                            // List positions are one ahead of the data. A tap at position 1 opens
                            // element 0's trend, so position 0 is not treated as a row here. The
                            // captured final indexes is this reply's list, not the field.
                            intent.putExtra("trend_id",indexes.get(i-1).getTrend_id());
                            intent.setAction("android.rioan.cf.totrendcomt");
                            intent.putExtra("message","message");
                            startActivity(intent);
                        }
                    });
                    if(trend_type.equals("C"))
                    listView_tucao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Intent intent=new Intent();
                            intent.putExtra("trend_id",indexes.get(i-1).getTrend_id());
                            intent.putExtra("message","message");
                            intent.setAction("android.rioan.cf.totrendcomt");
                            startActivity(intent);
                        }
                    });
                    myProgress.dismiss();
                    break;
                case 3:
                    // bundle "prj" holds the project list from load_prj, wrapped the same way as
                    // the trends.
                    ArrayList bundles1=bundle.getParcelableArrayList("prj");
                    // Element 0 holds the project list packed by load_prj.
                    findlist=(ArrayList)bundles1.get(0);
                    // The flag is set even when the list is empty, so the project title only shows
                    // the page from then on.
                    prj_loaded=1;
                    if(findlist.size()>0){
                        // The extra "tag" argument selects the SearchAdapter constructor for
                        // project rows rather than trend rows.
                        SearchAdapter adapter =new SearchAdapter(Entrepreneur.this,findlist,"tag");
                        listView_prj.setAdapter(adapter);
                    }else {
                        info_tishi2.setVisibility(View.VISIBLE);
                        info_tishi2.setText("此人比较懒，没有写项目");
                    }
                    // This listener reads the findlist field at tap time, with the same
                    // one-position shift. Position i opens element i-1, sending its project id and
                    // its owner's id.
                    listView_prj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Intent intent = new Intent();
                            intent.putExtra("proj_id", findlist.get(i-1).getProj_id());
                            intent.putExtra("proj_user_id", findlist.get(i-1).getUser_id());
                            intent.setAction("android.rioan.cf.toprjdetails");
                            startActivity(intent);
                        }
                    });
                    myProgress.dismiss();
                    break;
                case 4:
                    // act_loaded marks the activity tab as loaded so its title does not fetch again.
                    act_loaded=1;
                    // bundle "act" holds the list from my_act. It also replaces the acts field
                    // that my_act already assigned on its thread.
                    ArrayList bundle4=bundle.getParcelableArrayList("act");
                    acts=(ArrayList)bundle4.get(0);
                    if(acts.size()>0){
                        MyAnythingAdapter adapter =new MyAnythingAdapter(Entrepreneur.this,acts);
                        listView_act.setAdapter(adapter);
                    }else {
                        info_tishi4.setVisibility(View.VISIBLE);
                        info_tishi4.setText("此人比较懒，没有参加活动");
                    }
                    listView_act.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Intent intent = new Intent();
                            intent.setAction("android.rioan.cf.actionDetails");
                            // As with the other lists, position i maps to element i-1 of the acts
                            // field.
                            intent.putExtra("act_id", acts.get(i-1).getAct_id());
                            startActivity(intent);
                        }
                    });
                    myProgress.dismiss();
                    break;
            }
            // Passed on after every case, including unknown what codes.
            super.handleMessage(msg);
        }
    };
    /**
     * Guards the activities tab in on() and is set to 1 by message 4. It works like the other
     * loaded flags.
     */
    int act_loaded = 0;
    /**
     * Requests the viewed user's projects with type "A", starting at since 0, for at most 10 rows.
     * It runs twice at most, once from onCreate and once from the project title if message 3 has
     * not yet arrived. Success is posted as what 3, and any other reply or a null body only
     * dismisses the dialog.
     */
    Runnable load_prj = new Runnable() {

        @Override
        public void run() {
            try{
                Asycn asycn=new Asycn();
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("user_id",user.getString("user_id",null));
                jsonObject.put("view_user_id",viewed_user_id);
                jsonObject.put("type","A");
                jsonObject.put("since",0);
                jsonObject.put("size",10);
                asycn.request(Entrepreneur.this,jsonObject,"proj.get_list");
                // get() blocks this worker thread until the request finishes. That is why the call
                // sits on its own Thread and not on the main thread.
                String string=asycn.execute("").get();
                if(string!=null){
                    JSONObject json=new JSONObject(string);
                    // Only a reply whose errcode matches this success code is parsed. Every other
                    // reply just closes the current dialog.
                    if(json.get("errcode").toString().equals("AAAAAAA")){
                        Gson gson=new Gson();
                        Type type = new TypeToken<ArrayList<Find>>() {}.getType();
                        // Gson maps the "data" array to Find objects through the TypeToken. The
                        // list is kept in the field and also sent inside the message.
                        findlist=gson.fromJson(json.getString("data"),type);
                        // A Bundle cannot hold a plain list, so the list goes in as the single
                        // element of a parcelable array list. The handler reads it back with
                        // get(0).
                        ArrayList bundles=new ArrayList<>();
                        bundles.add(findlist);
                        Bundle bundle=new Bundle();
                        bundle.putParcelableArrayList("prj",bundles);
                        Message message=new Message();
                        message.setData(bundle);
                        message.what=3;
                        handler.sendMessage(message);
                    }else {
                        myProgress.dismiss();
                    }
                }else {
                    myProgress.dismiss();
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
     * Shared by the tucao and recruit tabs. It fetches up to 20 trends of the type set in on(),
     * from since 0, and posts them as what 2 together with the type they were requested for.
     */
    Runnable load_trends = new Runnable() {
        @Override
        public void run() {
            try{
                Asycn asycn = new Asycn();
                // The local copy keeps this request's type. A later tap on the other title changes
                // the field, but not this thread's request or reply.
                String trend_type = Entrepreneur.this.trend_type;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", user.getString("user_id", null));
                jsonObject.put("type", "A");
                jsonObject.put("view_user_id", viewed_user_id);
                jsonObject.put("since", 0);
                // The trend type is read once when this thread starts, so "C" returns tucao posts
                // and "B" returns recruit posts, and the reply is sent on with that same type.
                jsonObject.put("trend_type",trend_type);
                jsonObject.put("size", 20);
                asycn.request(Entrepreneur.this, jsonObject, "trend.get_list");
                String string = asycn.execute("").get();
                if(string!=null) {
                    JSONObject json = new JSONObject(string);
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        Type type = new TypeToken<ArrayList<Index>>() {}.getType();
                        Gson gson = new Gson();
                        // Unlike load_prj, the parsed list stays local. The only copy goes to the
                        // handler, so two trend replies cannot overwrite each other's list.
                        ArrayList<Index> indexes = gson.fromJson(json.getString("data"), type);
                        ArrayList bundles = new ArrayList<>();
                        bundles.add(indexes);
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("Index", bundles);
                        bundle.putString("trend_type", trend_type);
                        message.what = 2;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        myProgress.dismiss();
                    }
                } else
                    myProgress.dismiss();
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
     * Fetches the viewed user's profile with the "user.get" method. It sends both the signed-in id
     * and the viewed id, and posts the reply's "data" object as a string under what 1.
     */
    Runnable load_user = new Runnable() {
        @Override
        public void run() {
            try{
                Asycn asycn = new Asycn();
                // This writes the shared jsonObject field, so until message 1 replaces it with the
                // "user" object, the field holds this request.
                jsonObject = new JSONObject();
                jsonObject.put("user_id", user.getString("user_id", null));
                jsonObject.put("viewed_user_id", viewed_user_id);
                Log.e("viewed_user_id", viewed_user_id + "");
                Log.e("user_id", user.getString("user_id", null));
                asycn.request(Entrepreneur.this, jsonObject, "user.get");
                String string = asycn.execute("").get();
                if(string!=null) {
                    JSONObject json = new JSONObject(string);
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        // The reply is re-serialised to a string for the Bundle, and the handler
                        // parses it again in case 1.
                        JSONObject json2 = (JSONObject) json.get("data");
                        Bundle bundle = new Bundle();
                        bundle.putString("data", json2.toString());
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        myProgress.dismiss();
                    }
                } else
                    myProgress.dismiss();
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
     * Loads the activities list with type "B", from since 0, for up to 20 rows. Unlike the other
     * loaders, it sends only the viewed user's id. Success is posted as what 4, and failures
     * dismiss the dialog.
     */
    Runnable my_act = new Runnable() {
        @Override
        public void run() {
            try{
                Asycn asycn = new Asycn();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("viewed_user_id", viewed_user_id);
                jsonObject.put("type", "B");
                jsonObject.put("since", 0);
                jsonObject.put("size", 20);
                asycn.request(Entrepreneur.this, jsonObject, "act.get_list");
                String string = asycn.execute("").get();
                if(string!=null) {
                    JSONObject json = new JSONObject(string);
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        Type type = new TypeToken<ArrayList<Act>>() {}.getType();
                        Gson gson = new Gson();
                        // The acts field is assigned here on the worker thread, and again by the
                        // handler from the bundled copy.
                        acts = gson.fromJson(json.getString("data"), type);
                        ArrayList bundles4 = new ArrayList<>();
                        bundles4.add(acts);
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("act", bundles4);
                        message.what = 4;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        myProgress.dismiss();
                    }
                } else
                    myProgress.dismiss();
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
     * Handles the share and follow buttons by view id. A JSONException from building the request
     * body is thrown to the caller.
     */
    public void onClick(View view) throws JSONException {
        switch (view.getId()){
            case R.id.share:
                // The board gets the three actions in a fixed order: Weibo, WeChat moments, then
                // WeChat friend.
                ShareAction[] shareActions = {sina_shareAction, wx_circle_shareAction, wx_friend_shareAction};
                CustomShareBoard shareBoard = new CustomShareBoard(this, shareActions);
                shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.attention_her:
                // Sends the same follow request body as the listener set in message 1. It does not
                // change the icon, the cached flag or the contact table.
                asycn=new Asycn();
                json=new JSONObject();

                json.put("fans_user_id",user.getString("user_id",null));
                json.put("folw_user_id",viewed_user_id );
                asycn.request(Entrepreneur.this,json,"user.interact");
                asycn.execute("");
                break;
        }
    }

    /** * 配置分享的内容 * * @param shareContent 内容 * @param title 标题* @param
     * imaUrl图片地址 *
     */
    private void setShareContent(String shareContent, String title, String imaUrl, int id) {
        // Builds the share image from the avatar URL, or from the app logo when the URL is null.
        // It stores the share fields in the "shared" preferences with type "C". Then it rebuilds
        // the three share actions, so each profile load replaces the previous ones.
        UMImage  urlImage;
        if (imaUrl!=null){
            urlImage=new UMImage(this,imaUrl);
        }else {
            urlImage = new UMImage(this, R.drawable.logo);
        }
        SharedPreferences shared = getSharedPreferences("shared",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("shareContent",shareContent);
        editor.putString("title",title);
        editor.putString("imaUrl",imaUrl);
        editor.putInt("id",id);
        editor.putString("type","C");
        // commit() writes the preferences synchronously, so the stored values are in place before
        // the actions are built.
        editor.commit();
        // The base URL comes from the app's URL properties, and the string "null" is used when the
        // key is missing. For id 200123 the target becomes base + "/share/user?id=200123".
        String path = ConfigUtils.getUrlProperties(this).getProperty("URL","null");
        // Both WeChat actions carry the same title, text, link and image. Only the platform
        // differs.
        wx_friend_shareAction = new ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withTitle("来自创友+的项目-" + title)
                .withText(shareContent)
                .withTargetUrl(path+"/share/user?id="+id)
                .withMedia(urlImage);

        wx_circle_shareAction = new ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withTitle("来自创友+的项目-" + title)
                .withText(shareContent)
        .withMedia(urlImage)
                .withTargetUrl(path+"/share/user?id="+id);

        // The Weibo action gets fixed promotional text and the image, but no title or user link.
        sina_shareAction=new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                .withText("来自创友-创业者的好基友。http://www.startup.example")
                .withMedia(urlImage);
    }

    /**
     * Only passes through. The result from the BP sending screen, request code 1000, is not read
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When the page was opened with a "contacts" extra, a contacts update broadcast is sent
        // before closing, so the caller can refresh its list. The back button in go() does the
        // same.
        if(intent.getStringExtra("contacts")!=null) {
            Intent intent1 = new Intent();
            intent1.setAction("com.elrovel.contactsUpdateReceiver");
            sendBroadcast(intent1);
        }
        super.onBackPressed();
    }

    /**
     * Each tab title loads its list once, guarded by its loaded flag, and always switches to its
     * page. Page indices 0 to 4 match the order views were added to listViews.
     */
    public void on(View view) {
        // Each fetching title first replaces myProgress with a new dialog. A worker that fails
        // later dismisses whichever dialog the field holds at that moment.
        switch (view.getId()){
            case R.id.tucao:
                if(tucao_loaded==0){
                    myProgress = ProgressDialog.show(Entrepreneur.this, "");
                    myProgress.show();
                    // trend_type must be set before the thread starts, because load_trends reads it
                    // when building the request.
                    trend_type="C";
                    new Thread(load_trends).start();
                }
                viewPager.setCurrentItem(0);
                break;
            case R.id.prj:
                // This only fetches if message 3 from the startup load has not arrived yet.
                if(prj_loaded==0){
                    myProgress = ProgressDialog.show(Entrepreneur.this, "");
                    myProgress.show();
                    new Thread(load_prj).start();
                }
                viewPager.setCurrentItem(1);
                break;
            case R.id.recruit:
                if(recruit_loaded==0) {
                    myProgress = ProgressDialog.show(Entrepreneur.this, "");
                    myProgress.show();
                    trend_type="B";
                    new Thread(load_trends).start();
                }
                viewPager.setCurrentItem(2);
                break;

            case R.id.attention2:
                // The activities tab uses act_loaded, which the handler sets in case 4.
                if(act_loaded==0){
                    myProgress = ProgressDialog.show(Entrepreneur.this, "");
                    myProgress.show();
                    new Thread(my_act).start();
                }
                viewPager.setCurrentItem(3);
                break;
            case R.id.zhiliao:
                // The details tab never fetches here. Its views are filled by message 1.
                viewPager.setCurrentItem(4);
                break;
        }
    }

    /**
     * Handles the back arrow and the two counter panels by view id.
     */
    public void go(View view) {
        switch (view.getId()){
            case R.id.goback:
                // Same contacts broadcast rule as onBackPressed. The page then closes with
                // finish().
                if(intent.getStringExtra("contacts")!=null) {
                    Intent intent1 = new Intent();
                    intent1.setAction("com.elrovel.contactsUpdateReceiver");
                    sendBroadcast(intent1);
                }
                finish();
                break;
            // Opens FansOrAttention for the viewed user. type 1 is used for the fans panel and
            // type 2 for the attentions panel, each with the same user_id extra.
            case R.id.fanss:
                Intent intent=new Intent();
                intent.setClass(this, FansOrAttention.class).putExtra("type", 1).putExtra("user_id", viewed_user_id);
                startActivity(intent);
                break;
            case R.id.attentions:
                intent=new Intent();
                intent.setClass(this, FansOrAttention.class).putExtra("type", 2).putExtra("user_id", viewed_user_id);
                startActivity(intent);
                break;
        }
    }

}
