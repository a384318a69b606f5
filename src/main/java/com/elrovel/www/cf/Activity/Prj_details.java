/*
 * Shows one project's details on three swipeable pages: funding needs, the project overview with
 * its links and team, and the comments. onCreate binds views from the three inflated pages and
 * then starts two worker threads. load_prj fetches the project and load_comts fetches the first
 * page of comments, and each hands its result to the main-thread handler as message 1 or 2.
 * Message 1 fills the overview, builds the share actions and wires the follow and creator taps.
 * Message 2 binds the comment list, which send, onRefresh and onLoadMore then keep changing. Both
 * runnables read user and intent, so these must be set before the threads start, and fields such
 * as asycn, json, data and comtlists are written from several threads and callbacks.
 */
package com.elrovel.www.cf.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Adapter.Arraylist_Adapter;
import com.elrovel.www.cf.Adapter.ComtAdpter;
import com.elrovel.www.cf.Adapter.Progress_list_Adpter;
import com.elrovel.www.cf.Adapter.Team_list_Adpter;
import com.elrovel.www.cf.Adapter.ViewPageAdapter;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Comtlist;
import com.elrovel.www.cf.Entity.Find;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.ConfigUtils;
import com.elrovel.www.cf.help.Toast;
import com.elrovel.www.cf.view.ProgressDialog;
import com.elrovel.www.cf.view.RoundedImageView;
import com.elrovel.www.cf.view.XListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XListView's listener for pull-to-refresh and load-more on the comment list, and
 * View.OnClickListener for the link rows on the overview page.
 */
public class Prj_details extends BaseActivity implements XListView.IXListViewListener ,View.OnClickListener {
    private LinearLayout website_layout; // 官网布局
    private LinearLayout weibo_layout; // 微博布局
    private LinearLayout wechat_layout; // 微信布局
    private LinearLayout ios_layout; // ios布局
    private LinearLayout android_layout; // android布局
    private LinearLayout sum_site_layout; // 总布局
    private TextView to_website; // 官网url
    private ImageView to_apple; // 到苹果网页
    private ImageView to_android; // 到安卓网页
    private ImageView to_weibo; // 到微博网页
    private ImageView copy_wechat; // 复制微信到剪切板
    /**
     * The five link fields below are written by load_prj on its worker thread and read by handler
     * case 1 and by onClick. They stay null until the project loads, and onClick ignores taps on a
     * null link.
     */
    private String website_url; // 官网url
    private String ios_url; // iosurl
    private String android_url; // androidurl
    private String weibo_url; // 微博url
    private String  wechat_account; // 微信号

    /**
     * These stay null until setShareContent runs from handler case 1, so the share button hands
     * the board null actions if it is tapped before the project loads.
     */
    private ShareAction sina_shareAction; // 新浪分享
    private ShareAction wx_circle_shareAction; // 微信朋友圈分享
    private ShareAction wx_friend_shareAction; // 微信好友分享

    ArrayList<View> listViews;
    ArrayList<View> listTitles;
    ListView pro_list;
    ImageView beij;
    ListView team_list;
    RelativeLayout team_r1;
    /**
     * comtlists1 is the list bound to the comment adapter and is changed in place with clear and
     * addAll, so the adapter keeps the same list object. comtlists is a working list that is
     * reassigned by each parse and rebuilt by send.
     */
    ArrayList<Comtlist> comtlists ;
    ArrayList<Comtlist> comtlists1 ;
    ArrayList<Find> prj;
    /**
     * The project now on screen. It is set on the main thread by handler case 1, and on() checks
     * it for null before using it.
     */
    Find prj1;
    RoundedImageView ceo_pic;
    TextView ceo_name;

    /**
     * The "user" preferences supply user_id, user_session, nick_name and user_image for every
     * request and for locally built comments.
     */
    SharedPreferences user;
    private ProgressDialog myProgress;
    ListView need_list;
    XListView listView;
    Button send_btn;
    RelativeLayout prj_comt_send;
    ComtAdpter comtAdpter;
    TextView proj_name;
    TextView ctiy;
    TextView proj_grogress;
    TextView type;
    TextView want_money;
    TextView monery;
    TextView proj_sign;
    TextView prj_need;
    TextView prj_comment;
    Button zan_count;
    RoundedImageView logo;
    TextView text3;
    TextView text4;
    Button lookbp;
    ViewPager viewPager;
    RelativeLayout creat;
    EditText edit_content;
    TextView ceo_name1;
    TextView juese;
    RoundedImageView ceo_pic1;
    TextView yrz;
    Intent intent;
    /**
     * Shared across threads: load_comts and onLoadMore both overwrite json, and load_prj and the
     * follow click both overwrite data.
     */
    JSONObject json;
    Asycn asycn;
    JSONObject data;
    String creat_user_id;
    ImageView shared;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. Worker threads only post Messages to it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            //子线程传过来的值
            switch (msg.what) {
                // Sent by load_prj once the project record is loaded. The five link fields are
                // assigned on that worker thread before sendMessage, so they are already set when
                // this case reads them.
                case 1:
                    if (website_url != null && !website_url.equals("")) {
                        Log.e("website" , website_url);
                        website_layout.setVisibility(View.VISIBLE); // 显示官网布局
                        to_website.setText(website_url); // 官网链接设置到textview中
                    }
                    if ((ios_url != null && !ios_url.equals(""))
                    || (android_url != null && !android_url.equals(""))
                            || (wechat_account != null  && !wechat_account.equals(""))
                            || (weibo_url != null && !weibo_url.equals(""))) {
                        sum_site_layout.setVisibility(View.VISIBLE); // 显示总布局
                    }
                    if (ios_url != null && !ios_url.equals("")) {
                        Log.e("ios_url", ios_url);
                        ios_layout.setVisibility(View.VISIBLE); // 显示ios布局
                    }
                    if (android_url != null && ! android_url.equals("")) {
                        Log.e("android_url", android_url);
                        android_layout.setVisibility(View.VISIBLE); // 显示android布局
                    }
                    if (wechat_account != null && !wechat_account.equals("")) {
                        Log.e("wechat_account", wechat_account);
                        wechat_layout.setVisibility(View.VISIBLE); // 显示微信布局
                    }
                    if (weibo_url != null && !weibo_url.equals("")) {
                        Log.e("weibo_url", weibo_url);
                        weibo_layout.setVisibility(View.VISIBLE); // 显示微博布局
                    }
                    // Loading, empty-URI and failed loads all show the same rectangle placeholder.
                    // RGB_565 stores each pixel in two bytes instead of four, and
                    // resetViewBeforeLoading clears the old image before the new one loads.
                    DisplayImageOptions options1 = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.loading_image_rectangle)
                            .showImageForEmptyUri(R.drawable.loading_image_rectangle)
                            .showImageOnFail(R.drawable.loading_image_rectangle)
                            .cacheInMemory(true)
                            .cacheOnDisc(true)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .resetViewBeforeLoading(true)
                            .build();
                    prj1 = new Find();
                    // load_prj always packs exactly one Find into this list, which is why only
                    // index 0 is read.
                    final ArrayList<Find> list = (ArrayList) bundle.getParcelableArrayList("prj");
                    JSONArray partnerArray;
                    try {
                        // Partner and progress parsing share one try block. A JSONException in the
                        // partner array skips the team and progress adapters, but the rest of this
                        // case still runs after the catch.
                        partnerArray = new JSONArray(bundle.getString("partner"));
                        ArrayList<JSONObject> team = new ArrayList<JSONObject>();

                        for (int i = 0; i < partnerArray.length(); i++) {
                            JSONObject partner = (JSONObject) partnerArray.get(i);
                            team.add(partner);
                            // The creator's name, id and picture come from the partner flagged
                            // is_self. Each match overwrites the previous one, so if several are
                            // flagged the last one wins, and with none creat_user_id stays null.
                            if (partner.getBoolean("is_self") == true) {

                                ceo_name.setText(partner.getString("nick_name"));
                                creat_user_id= String.valueOf(partner.getLong("user_id"));

                                // An empty user_image string falls back to the bundled default
                                // portrait instead of requesting an empty URI.
                                if (!"".equals(partner.getString("user_image"))) {
                                    ImageLoader.getInstance().displayImage(partner.getString("user_image"), ceo_pic, options1);
                                } else {
                                    ceo_pic.setImageResource(R.drawable.default_portrait);
                                }

                            }
                        }
                        team_list.setAdapter(new Team_list_Adpter(Prj_details.this, team));
                        JSONArray progressArray = new JSONArray(bundle.getString("progress"));
                        ArrayList<JSONObject> progress = new ArrayList<JSONObject>();
                        for (int i = 0; i < progressArray.length(); i++) {
                            progress.add(progressArray.getJSONObject(i));
                        }
                        pro_list.setAdapter(new Progress_list_Adpter(Prj_details.this, progress));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    creat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no partner marked is_self there is no creator to open.
                            if (creat_user_id == null) {
                                return;
                            }
                            Intent intent = new Intent(Prj_details.this, Entrepreneur.class);

                            // creat_user_id was built with String.valueOf from getLong, so it
                            // parses back to the same long for the Entrepreneur screen.
                            intent.putExtra("user_id", Long.parseLong(creat_user_id));

                            Log.e("creat_user_id", creat_user_id);

                            startActivity(intent);

                        }
                    });

                    prj1 = list.get(0);
                    ArrayList<String> arrayneed = new ArrayList<String>();
                    // Copies the role array into a list for the needs page adapter, one row per
                    // required role.
                    for (int i = 0; i < prj1.getUser_role_text().length; i++) {

                        arrayneed.add(prj1.getUser_role_text()[i]);
                    }

                    Arraylist_Adapter arraylist_adapter = new Arraylist_Adapter(Prj_details.this, arrayneed);
                    // The share actions are built only here, after the project is known. Until
                    // then the share button passes null actions.
                    setShareContent(prj1.getProj_sign(),prj1.getProj_name(),prj1.getProj_logo(),prj1.getProj_id()); // 分享调用自定义分享面板的初始化
                    need_list.setAdapter(arraylist_adapter);
                    ctiy.setText(prj1.getCity());
                    proj_grogress.setText(prj1.getProj_grogress_text());
                    type.setText(prj1.getProj_area_text());
                    // The funding amount is shown with a "w" suffix on both the overview page and
                    // the needs page.
                    want_money.setText(prj1.getFinc_amount() + "w");
                    monery.setText(prj1.getFinc_amount() + "w");
                    proj_sign.setText(prj1.getProj_sign());
                    proj_name.setText(prj1.getProj_name());
                    zan_count.setText("收藏 x " + prj1.getFollow_count());
                int a;


                if (prj1.getAmount() > 0 && prj1.getFinc_amount() != 0) {
                    a=(prj1.getAmount() * 100 / prj1.getFinc_amount());


                }else if(prj1.getAmount() > 0 && prj1.getFinc_amount() == 0){


                }

                    // Follow toggling updates the label and prj1 at once and only then sends the
                    // request. The reply is not read. For example, with a count of "12" and not
                    // followed, the label shows 13, is_followed becomes true and type_flow "A" is
                    // sent. A second tap shows 12 and sends "B".
                    zan_count.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A fresh Asycn is built on every tap and assigned to the shared
                            // field, replacing whatever instance was there.
                            asycn = new Asycn();
                            data = new JSONObject();
                            try {

                                if (prj1.isIs_followed() == true) {


                                    data.put("user_id", user.getString("user_id", null));
                                    data.put("user_session", user.getString("user_session", null));
                                    data.put("type_flow", "B");
                                    // proj_id comes from the launching intent, and 0 is used if
                                    // the extra is absent.
                                    data.put("proj_id", intent.getIntExtra("proj_id", 0));
                                    zan_count.setText("收藏 x " + (Integer.valueOf(prj1.getFollow_count()) - 1));
                                    prj1.setFollow_count("" + (Integer.valueOf(prj1.getFollow_count()) - 1));
                                    prj1.setIs_followed(false);

                                } else {

                                     data.put("user_id", user.getString("user_id", null));
                                     data.put("user_session", user.getString("user_session", null));
                                     data.put("type_flow", "A");
                                     data.put("proj_id", intent.getIntExtra("proj_id", 0));
                                    zan_count.setText("收藏 x " + (Integer.valueOf(prj1.getFollow_count()) + 1));
                                    prj1.setFollow_count("" + (Integer.valueOf(prj1.getFollow_count()) + 1));
                                    prj1.setIs_followed(true);

                                }

                                asycn.request(Prj_details.this, data, "proj.flow");
                                asycn.execute("");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    // Background choice: a non-empty proj_image is used first, otherwise a
                    // non-empty logo, otherwise the placeholder. For example, an empty image with
                    // a logo URL shows the logo as the background.
                    if (prj1.getProj_image().length() > 0) {
                        ImageLoader.getInstance().displayImage(prj1.getProj_image(), beij, options1);
                    } else if (!TextUtils.isEmpty(prj1.getProj_logo())) {
                        ImageLoader.getInstance().displayImage(prj1.getProj_logo(), beij, options1);
                    } else {
                        beij.setImageResource(R.drawable.loading_image_rectangle);
                    }

                    // The logo is requested even when empty, in which case the empty-URI
                    // placeholder from options1 is shown.
                    ImageLoader.getInstance().displayImage(prj1.getProj_logo(), logo, options1);

                    // The progress dialog is dismissed here on success. On the failure paths,
                    // load_prj dismisses it itself.
                    myProgress.dismiss();
                    break;
                // Replaces the comment list with the first page from load_comts. It runs both on
                // the first load and after each pull-to-refresh.
                case 2:
                    // Sent by load_comts. The comment list comes wrapped as the single element of a
                    // parcelable list, so element 0 is the whole list of Comtlist.
                    comtlists = new ArrayList<Comtlist>();

                    ArrayList list1 = bundle.getParcelableArrayList("comtlists");

                    // Reading element 0 relies on load_comts always adding exactly one element
                    // before sending.
                    Log.i("list.get(0)", "list.get(0)" + list1.get(0));

                    // If the parsed list is null, comtlists stays the empty list created above, so
                    // the adapter shows no comments.
                    if (list1.get(0) != null) {

                        comtlists = (ArrayList<Comtlist>) list1.get(0);

                    }

                    // Refilling comtlists1 in place keeps it the same object that send and
                    // onLoadMore later change. A new adapter is still bound here each time this
                    // message arrives.
                    comtlists1.clear();
                    comtlists1.addAll(comtlists);
                    comtAdpter = new ComtAdpter(Prj_details.this, comtlists1, listView);
                    listView.setAdapter(comtAdpter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // XListView puts its refresh header at position 0, so subtracting 1
                            // gives the index into comtlists1. reply_index is kept so that send can find
                            // the comment being replied to.
                            reply_index = position - 1;

                            edit_content.setFocusable(true);
                            edit_content.setFocusableInTouchMode(true);
                            edit_content.requestFocus();
                            InputMethodManager inputManager = (InputMethodManager) edit_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(edit_content, 0);

                            // The hint shows who is being answered: the nick name when present,
                            // otherwise the numeric user id. send treats a non-empty hint as reply
                            // mode.
                            if (!TextUtils.isEmpty(comtlists1.get(position - 1).getComt_nick_name())) {
                                edit_content.setHint("回复" + comtlists1.get(position - 1).getComt_nick_name() + ":");
                                // Moves the cursor to the end of any text already typed, so typing
                                // continues after it.
                                edit_content.setSelection(edit_content.getText().toString().length());
                            } else {//为空的话，就取comt_user_id
                                edit_content.setHint("回复" + comtlists1.get(position - 1).getComt_user_id() + ":");
                                edit_content.setSelection(edit_content.getText().toString().length());
                            }
                            edit_content.setHintTextColor(Prj_details.this.getResources().getColor(R.color.comment_time));
                        }
                    });
                    break;
                default:
                    break;
            }
            // Passes the message to the base Handler after the switch has handled it.
            super.handleMessage(msg);
        }
    };

    /**
     * Requests the newest page: since 0 and size 20. onRefresh reuses this runnable, so a refresh
     * replaces the list through case 2 rather than appending to it.
     */
    Runnable load_comts = new Runnable() {
        @Override
        public void run() {

            try {
                asycn = new Asycn();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", user.getString("user_id", null));
                jsonObject.put("user_session", user.getString("user_session", null));
                jsonObject.put("proj_id", intent.getIntExtra("proj_id", 0));
                jsonObject.put("since", 0);
                jsonObject.put("size", 20);
                asycn.request(Prj_details.this, jsonObject, "proj.comt_list");


                // get() blocks this worker thread until the request finishes, and the result is
                // then handled here instead of in a callback.
                String result = asycn.execute("").get();
                if (result != null) {
                    json = new JSONObject(result);

                    // A message is posted only when errcode matches the expected code. Any other
                    // reply, or a null result, leaves the current list unchanged.
                    if (json.get("errcode").toString().equals("AAAAAAA")) {

                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<Comtlist>>() {
                        }.getType();
                        comtlists = gson.fromJson(json.getString("data"), type);

                        // The parsed list travels as the only element of a raw ArrayList so it
                        // fits putParcelableArrayList. Case 2 unwraps element 0.
                        ArrayList list = new ArrayList();
                        list.add(comtlists);
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("comtlists", list);
                        message.what = 2;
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

    /**
     * Loads the project details on a worker thread. Link fields are assigned straight onto the
     * activity before message 1 is sent, and the progress dialog is closed here when the request
     * fails, returns no result or returns a reply that cannot be read.
     */
    Runnable load_prj = new Runnable() {
        @Override
        public void run() {


            try {

                // A local Asycn, unlike the shared field used by load_comts, so the two threads
                // starting together do not overwrite each other's request object.
                Asycn asycn =new Asycn();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", user.getString("user_id", null));
                jsonObject.put("proj_id", intent.getIntExtra("proj_id", 0));

                asycn.request(Prj_details.this, jsonObject, "proj.get");
                String result = asycn.execute("").get();
                if (result != null) {
                    JSONObject json = new JSONObject(result);
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        // Stored in the shared data field, which the follow click later replaces
                        // with its own request body.
                        data = json.getJSONObject("data");
                        // 给应用商店、官网、微信和微博的信息赋值
                        android_url = data.getString("andstore");
                        ios_url = data.getString("appstore");
                        website_url = data.getString("website");
                        wechat_account = data.getString("wechatid");
                        weibo_url = data.getString("weibosite");

                        Gson gson = new Gson();
                        Type type = new TypeToken<Find>() {
                        }.getType();
                        Log.i("json.getString(\"data\")", "" + json.getString("data"));
                        // This local prj1 shadows the field. The field itself is only assigned on
                        // the main thread in case 1.
                        Find prj1 = gson.fromJson(json.getString("data"), type);
                        ArrayList<Find> list = new ArrayList<Find>();
                        list.add(prj1);

                        Bundle bundle = new Bundle();
                        // The partner and progress arrays are passed as JSON strings and parsed
                        // again in case 1. A missing array throws here and goes to the catch.
                        bundle.putString("partner", data.getJSONArray("partner").toString());
                        bundle.putString("progress", data.getJSONArray("progress").toString());
                        bundle.putParcelableArrayList("prj", (ArrayList) list);
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        myProgress.dismiss();
                    }
                } else {
                    myProgress.dismiss();
                }



            } catch (JSONException e) {
                e.printStackTrace();
                myProgress.dismiss();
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
        setContentView(R.layout.prj_details);
        BarTintManager.addbar(this);
        // Both runnables read user on their threads, so it must be assigned before the threads
        // start.
        user = getSharedPreferences("user", MODE_PRIVATE);
        shared = (ImageView) findViewById(R.id.shared);// 分享
        prj_need = (TextView) findViewById(R.id.prj_need);
        prj_comment = (TextView) findViewById(R.id.prj_comment);
        zan_count = (Button) findViewById(R.id.zan_count);
        logo= (RoundedImageView) findViewById(R.id.logo);
        beij = (ImageView) findViewById(R.id.beij);
        text3 = (TextView) findViewById(R.id.text3);
        text4 = (TextView) findViewById(R.id.text4);
        lookbp = (Button) findViewById(R.id.lookbp);
        comtlists1 =new ArrayList<Comtlist>();
        listViews = new ArrayList<View>();
        listTitles = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        LayoutInflater inflater = LayoutInflater.from(this);
        View indexView = inflater.inflate(R.layout.prj_index, null);// 公司简介
        View needView = inflater.inflate(R.layout.prj_need, null);// 融资需求
        View commentView = inflater.inflate(R.layout.prj_comment, null);// 评论

        to_apple = (ImageView) indexView.findViewById(R.id.to_apple);
        to_android = (ImageView) indexView.findViewById(R.id.to_android);
        to_weibo = (ImageView) indexView.findViewById(R.id.to_weibo);
        copy_wechat = (ImageView) indexView.findViewById(R.id.copy_wechat);
        to_website = (TextView) indexView.findViewById(R.id.to_website);
        website_layout = (LinearLayout) indexView.findViewById(R.id.website_layout);
        weibo_layout = (LinearLayout) indexView.findViewById(R.id.weibo_layout);
        wechat_layout = (LinearLayout) indexView.findViewById(R.id.wechat_layout);
        ios_layout = (LinearLayout) indexView.findViewById(R.id.ios_layout);
        android_layout = (LinearLayout) indexView.findViewById(R.id.android_layout);
        sum_site_layout = (LinearLayout) indexView.findViewById(R.id.sum_site_layout);

        // All link rows start hidden, and case 1 shows only those whose link is non-empty.
        website_layout.setVisibility(View.GONE);
        weibo_layout.setVisibility(View.GONE);
        wechat_layout.setVisibility(View.GONE);
        ios_layout.setVisibility(View.GONE);
        android_layout.setVisibility(View.GONE);
        sum_site_layout.setVisibility(View.GONE);

        to_apple.setOnClickListener(this);
        to_android.setOnClickListener(this);
        to_weibo.setOnClickListener(this);
        copy_wechat.setOnClickListener(this);
        to_website.setOnClickListener(this);

        intent = getIntent();

        // The page order is needs 0, overview 1, comments 2. on() and the "comt" extra check below
        // rely on these indexes.
        listViews.add(needView);
        listViews.add(indexView);
        listViews.add(commentView);

        need_list = (ListView) needView.findViewById(R.id.need_list);

        creat= (RelativeLayout) indexView.findViewById(R.id.creat);
        proj_name = (TextView) indexView.findViewById(R.id.proj_name);
        ceo_name = (TextView) indexView.findViewById(R.id.ceo_name);
        ceo_pic= (RoundedImageView) indexView.findViewById(R.id.ceo_pic);
        ctiy= (TextView) indexView.findViewById(R.id.ctiy);
        proj_grogress= (TextView) indexView.findViewById(R.id.proj_grogress);
        type= (TextView) indexView.findViewById(R.id.type);
        want_money= (TextView) indexView.findViewById(R.id.want_money);
        proj_sign= (TextView) indexView.findViewById(R.id.proj_sign);
        monery= (TextView) needView.findViewById(R.id.monery);
        team_list = (ListView) indexView.findViewById(R.id.team_list);
        pro_list = (ListView) indexView.findViewById(R.id.pro_list);


        listView = (XListView) commentView.findViewById(R.id.listView);
        // Load-more is enabled, and this activity receives both onRefresh and onLoadMore.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setDividerHeight(0);
        // mHandler is used only to delay the refresh and load-more work by 2000 ms.
        mHandler = new Handler();
        prj_comt_send = (RelativeLayout) commentView.findViewById(R.id.prj_comt_send);
        send_btn = (Button) commentView.findViewById(R.id.send);
        prj_comt_send.setVisibility(View.VISIBLE);
        edit_content = (EditText) commentView.findViewById(R.id.edit_content);


        // listTitles stays empty, so the adapter gets only the three page views.
        ViewPageAdapter adapter = new ViewPageAdapter(listViews, listTitles);
        viewPager.setAdapter(adapter);
        // All three position branches apply the same gray text and the same light background to
        // the tab headers, so scrolling gives the same look on every page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (position == 0) {
                    prj_need.setTextColor(Color.GRAY);
                    prj_comment.setTextColor(Color.GRAY);
                    text3.setBackgroundColor(Color.argb(255, 248, 248, 247));
                    text4.setBackgroundColor(Color.argb(255, 248, 248, 247));
                } else if (position == 1) {
                    prj_need.setTextColor(Color.GRAY);
                    prj_comment.setTextColor(Color.GRAY);
                    text3.setBackgroundColor(Color.argb(255, 248, 248, 247));
                    text4.setBackgroundColor(Color.argb(255, 248, 248, 247));
                } else if (position == 2) {
                    prj_need.setTextColor(Color.GRAY);
                    prj_comment.setTextColor(Color.GRAY);
                    text3.setBackgroundColor(Color.argb(255, 248, 248, 247));
                    text4.setBackgroundColor(Color.argb(255, 248, 248, 247));
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        myProgress = ProgressDialog.show(this, "");//调用自定义的等待框
        // Launching with a "comt" extra opens the comments page. Otherwise the overview page
        // opens.
        if (intent.getStringExtra("comt") != null) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(1);
        }
        myProgress.show();
        // The two loads run in parallel, and their messages may arrive in either order. Case 2
        // does not depend on anything case 1 sets.
        new Thread(load_prj).start();
        new Thread(load_comts).start();

        // The share board gets the three actions as they are at tap time, in the order Sina,
        // WeChat moments, WeChat friend.
        shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * 分享面板
                 */
                ShareAction[] shareActions = new ShareAction[]{
                        sina_shareAction, wx_circle_shareAction, wx_friend_shareAction
                };
                CustomShareBoard shareBoard = new CustomShareBoard(Prj_details.this, shareActions);

                shareBoard.showAtLocation(Prj_details.this.getWindow().
                        getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });

        // Only the send button's color changes with the text length. send itself ignores empty
        // text.
        edit_content.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {


                if (edit_content.getText().length() > 0) {
                    send_btn.setTextColor(getResources().getColor(R.color.dark));
                } else {
                    send_btn.setTextColor(getResources().getColor(R.color.notice_gray));
                }

            }
        });

    }
    //返回按钮
    public void go(View view) {
        // Only the view with id goback closes the activity.
        if (view.getId() == R.id.goback) {
            finish();
        }
    }
    /**
     * Index into comtlists1 of the comment last tapped for reply. It defaults to 0 until an item
     * is tapped.
     */
    int reply_index;
    /**
     * Sends a comment, or a reply when the hint is set, and shows it at the top of the list at
     * once without waiting for the server.
     */
    public void send(View view) {

        // Empty input does nothing.
        if (edit_content.getText().length() > 0) {
            asycn = new Asycn();
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("proj_id", intent.getIntExtra("proj_id", 0));
                jsonObject.put("contents", edit_content.getText().toString());
                jsonObject.put("user_session", user.getString("user_session", null));
                jsonObject.put("comt_user_id", user.getString("user_id", null));

                // A non-empty hint means reply mode, and reply_index, set by the last item tap, picks the
                // comment being answered.
                if (edit_content.getHint() != null && edit_content.getHint().length() > 0) {
                    // The reply fields are copied from the tapped comment at reply_index.
                    jsonObject.put("back_user_id", comtlists1.get(reply_index).getComt_user_id());

                    jsonObject.put("back_contents", comtlists1.get(reply_index).getContents());
                }
                jsonObject.put("contents", edit_content.getText().toString());

                // The request is started without waiting, so the local list below changes whatever
                // the server answers.
                asycn.request(Prj_details.this, jsonObject, "proj.comt");
                asycn.execute("");
                // A local copy of the new comment, built from the user preferences so it can be
                // shown right away.
                Comtlist comtlist = new Comtlist();
                comtlist.setComt_user_id(Integer.valueOf(user.getString("user_id", null)));
                comtlist.setComt_nick_name(user.getString("nick_name", null));
                if (edit_content.getHint() != null && edit_content.getHint().length()>0) {

                    comtlist.setContents(jsonObject.getString("contents"));
                    comtlist.setBack_nick_name(comtlists1.get(reply_index).getComt_nick_name());
                    comtlist.setBack_user_id(comtlists1.get(reply_index).getBack_user_id());
                } else {
                    comtlist.setContents(jsonObject.getString("contents"));
                }
                // Clearing the hint also ends reply mode, so the next send is a plain comment
                // unless an item is tapped again.
                edit_content.setHint(null);
                edit_content.setText(null);

                comtlist.setComt_user_image(user.getString("user_image", null));


                comtlist.setSpace_time("刚刚");
                if (comtlists == null) {
                    comtlists = new ArrayList<Comtlist>();
                } else {
                    comtlists.clear();
                }

                // Prepends the new comment. For example, with comtlists1 as [c1, c2], i=0 inserts
                // the new comment, i=1 adds c1 and i=2 adds c2, giving [new, c1, c2]. The loop
                // runs to size inclusive to place every old item.
                if (comtlists1.size() > 0) {

                    for (int i = 0; i <= comtlists1.size(); i++) {
                        if (i == 0) {
                            comtlists.add(0, comtlist);
                        } else {
                            comtlists.add(comtlists1.get(i - 1));
                        }
                    }
                } else {

                    comtlists.add(0, comtlist);
                }

                // Copying back into comtlists1 in place lets an adapter already bound by case 2
                // pick up the change through notifyDataSetChanged.
                comtlists1.clear();
                comtlists1.addAll(comtlists);
                if (comtAdpter == null) {
                    comtAdpter = new ComtAdpter(this, comtlists1, listView);
                } else {
                    comtAdpter.notifyDataSetChanged();
                }

                // Hides the keyboard using the window token of the view that now has focus.
                InputMethodManager imm = (InputMethodManager) edit_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the three share actions for the loaded project and saves the share fields to the
     * "shared" preferences.
     */
    private void setShareContent(String shareContent,String title,String imaUrl, int id){
        /**
         * 分享的内容
         */
        UMImage urlImage ;
        // A null image URL falls back to the bundled logo drawable.
        if(imaUrl!=null)
            urlImage = new UMImage(this, imaUrl);//网络图片
        else
            urlImage = new UMImage(this, R.drawable.logo);

        // Stores the project's share fields under the "shared" preferences with type "B". commit
        // writes them synchronously.
        SharedPreferences shared = getSharedPreferences("shared", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("shareContent", shareContent);
        editor.putString("title", title);
        editor.putString("imaUrl", imaUrl);
        editor.putInt("id", id);
        editor.putString("type", "B");
        editor.commit();
        // The base URL comes from the URL property, with "null" as the default. For example, an id
        // of 42 gives a target of base + "/share/proj?id=42" for both WeChat actions.
        String url= ConfigUtils.getUrlProperties(this).getProperty("URL","null");
        wx_friend_shareAction = new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                .withTitle("来自创友+的项目-"+title)
                .withText(shareContent)
                .withTargetUrl(url+"/share/proj?id="+id)
                .withMedia(urlImage);
        wx_circle_shareAction = new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withTitle("来自创友+的项目-"+title)
                .withText(shareContent)
                .withMedia(urlImage)
                .withTargetUrl(url+"/share/proj?id="+id);

        // The Sina action carries only fixed text and the image, with no title or target URL.
        sina_shareAction = new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                .withText("来自创友-创业者的好基友。http://www.startup-app.example")
                .withMedia(urlImage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 点击触发事件
    public void on(View view) {
        // The logo and the two tab headers switch pages by index: logo to 1, needs to 0, comments
        // to 2.
        if (view.getId() == logo.getId()) {
            viewPager.setCurrentItem(1);
        } else if (view.getId() == prj_need.getId()) {
            viewPager.setCurrentItem(0);
        } else if (view.getId() == prj_comment.getId()) {
            viewPager.setCurrentItem(2);
        }
        // This check is separate from the tab checks above, so the lookbp button is always
        // evaluated as well. Until the project has loaded (prj1 is null) the button does nothing.
        if (view.getId() == lookbp.getId() && prj1 != null) {

            if (prj1.getBp_id() != 0) {
                // Replaces the intent field, which until now held the launching intent that later
                // requests read proj_id from.
                intent = new Intent();
                intent.setAction("android.rioan.cf.tolookbp");
                intent.putExtra("bp_id", prj1.getBp_id());
                intent.putExtra("user_id", prj1.getUser_id());
                startActivity(intent);
            } else {
                if (prj1.getUser_id() == Integer.valueOf(user.getString("user_id", null))) {
                    Toast.toast(this, "您的这个项目还没有关联的BP，请去关联BP");
                } else {
                    Toast.toast(this, "此项目没有关联的BP");

                }

            }

        }

    }

    private Handler mHandler;

    /**
     * Stops both the refresh and load-more indicators and sets the refresh time label.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // After a 2000 ms delay it starts a fresh first-page load and stops the header at once,
        // before the new comments arrive through case 2.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                new Thread(load_comts).start();
                onLoad();

            }
        }, 2000);

    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // After a 2000 ms delay it requests the next page, older than the last comment held.
        mHandler.postDelayed(new Runnable() {
            public void run() {

                // Asks for more only when at least 20 comments are held, meaning the first page
                // was full. Otherwise it just stops the indicators.
                if (comtlists1.size() >= 20) {

                    try {
                        // The reply is handled in onPostExecute on the main thread, so nothing
                        // here waits for the server.
                        asycn = new Asycn() {
                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                try {
                                    if (result != null) {
                                        json = new JSONObject(result);

                                        if (json.get("errcode").toString().equals("AAAAAAA")) {

                                            Gson gson = new Gson();
                                            Type type = new TypeToken<ArrayList<Comtlist>>() {
                                            }.getType();
                                            comtlists = gson.fromJson(json.getString("data"), type);

                                            // Older comments are appended in place to comtlists1,
                                            // and the bound adapter is refreshed.
                                            comtlists1.addAll(comtlists);
                                            comtAdpter.notifyDataSetChanged();
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The indicators stop after every reply, whether it parsed or not.
                                onLoad();
                            }
                        };
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_id", user.getString("user_id", null));
                        jsonObject.put("user_session", user.getString("user_session", null));
                        jsonObject.put("proj_id", intent.getIntExtra("proj_id", 0));
                        // The last comment's create_time is the cursor for the next page, and
                        // since stays 0 with the same page size of 20.
                        jsonObject.put("end_time", comtlists1.get(comtlists1.size() - 1).getCreate_time());
                        jsonObject.put("since", 0);
                        jsonObject.put("size", 20);
                        asycn.request(Prj_details.this, jsonObject, "proj.comt_list");
                        asycn.execute("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    onLoad();
                }

            }
        }, 2000);
    }

    /**
     * 点击事件：打开官网、应用商店、微博，或复制微信号
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each link row opens its stored URL with ACTION_VIEW. A tap on a row whose link is null
        // does nothing.
        switch (v.getId()){
            case R.id.to_website: // 到官网网页
                if (website_url != null){
                    Intent intent_website = new Intent();
                    intent_website.setAction("android.intent.action.VIEW");
                    Uri content_url_website = Uri.parse(website_url);
                    intent_website.setData(content_url_website);
                    startActivity(intent_website);
                }
                break;
            case R.id.to_apple: // 到苹果店
                if (ios_url != null) {
                    Intent intent_apple = new Intent();
                    intent_apple.setAction("android.intent.action.VIEW");
                    Uri content_url_apple = Uri.parse(ios_url);
                    intent_apple.setData(content_url_apple);
                    startActivity(intent_apple);
                }
                break;
            case R.id.to_android: // 到安卓店
                if (android_url != null) {
                    Intent intent_android = new Intent();
                    intent_android.setAction("android.intent.action.VIEW");
                    Uri content_url_android = Uri.parse(android_url);
                    intent_android.setData(content_url_android);
                    startActivity(intent_android);
                }
                break;

            case R.id.copy_wechat:   // 将微信号复制进剪切板
                // The WeChat id is shown in a dialog, and it is copied to the clipboard only if
                // the user taps the positive button.
                final AlertDialog.Builder  copy_dialog = new AlertDialog.Builder(this); //创建对话框
               if (wechat_account != null) {
                   copy_dialog.setMessage("微信号：" + wechat_account);
                   copy_dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.cancel();
                       }
                   });
                   final ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); // 获取剪切板
                   copy_dialog.setPositiveButton("复制微信号", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           // Copies the account as it is at tap time, read from the field.
                           clip.setText(wechat_account);
                           dialog.cancel();
                       }
                   });
                   copy_dialog.show();
                   // 读取剪切板内容
                   CharSequence text = clip.getText();
               }
                else {
                   copy_dialog.setMessage("没有");
               }
                break;
            case  R.id.to_weibo:  //到微博页面
                if (weibo_url != null) {
                    Intent intent_weibo = new Intent();
                    intent_weibo.setAction("android.intent.action.VIEW");
                    Uri content_url_weibo = Uri.parse(weibo_url);
                    intent_weibo.setData(content_url_weibo);
                    startActivity(intent_weibo);
                }
                break;

        }

    }
}
