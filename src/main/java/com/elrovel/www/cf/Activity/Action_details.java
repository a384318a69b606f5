/*
 * Shows one activity's details screen as a three-page pager: participants, details and comments.
 * The act_id from the launching intent keys every server request, and the user_id and user_session
 * come from the "user" preferences. Background threads and Asycn result callbacks fetch data and
 * hand it to mHandler under message codes 1 to 7, and its cases fill the views. The participant
 * and comment lists load when their page is first selected, guarded by the shared
 * Constants.tagPart and Constants.tagComment flags. The tag field records which list
 * pull-to-refresh and load-more act on, and a stored user_id enables commenting, replying and
 * joining.
 */
package com.elrovel.www.cf.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Adapter.AttentionActionAdapter;
import com.elrovel.www.cf.Adapter.CommentActionAdapter;
import com.elrovel.www.cf.Adapter.ViewPageAdapter;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Constants;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.ConfigUtils;
import com.elrovel.www.cf.view.ProgressDialog;
import com.elrovel.www.cf.view.XListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 *
 */
public class Action_details extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Header tab labels and counts: join and join_people light up for page 0, details for page 1,
     * and plun and plun_count for page 2. text1 to text3 are the bars under the three tabs.
     */
    TextView join, plun, details, join_people, plun_count;
    TextView text1, text2, text3;
    LinearLayout layout_join, layout_plun;
    ImageView nav_share;//活动详情分享


    /**
     * listViews holds the inflated pages v1, v2 and v3, so pager positions 0, 1 and 2 follow that
     * add order. listTitles is passed to the adapter but nothing is added to it here.
     */
    ArrayList<View> listViews;
    ArrayList<View> listTitles;
    ViewPager viewPager;
    XListView commentListView, attentionListView;
    ImageButton btn_tui;

    /**
     * The three share actions are rebuilt by setShareContent on every tap of the share icon, just
     * before the share board is shown.
     */
    private ShareAction sina_shareAction;//新浪微博分享
    private ShareAction wx_circle_shareAction;//微信朋友圈分享
    private ShareAction wx_friend_shareAction;//微信好友分享

    /**
     * Every request reads user_id and user_session from these preferences, and an empty or absent
     * user_id is treated as not logged in.
     */
    SharedPreferences user;

    Button btn_partIn;
    ImageView beij;

    Intent intent;

    EditText questContent;
    TextView questBtn, zan;
    ImageView zan_img;
    private ProgressDialog myProgress;

    //评论
    CommentActionAdapter cAdapter;
    //参与人数
    AttentionActionAdapter pAdapter;
    /**
     * json is written by getActPartListRunnable on its worker thread. data holds the "data" object
     * of the last successful details response.
     */
    JSONObject json;
    JSONObject data;

    /**
     * activeLists backs the comment adapter and activeApply backs the participant adapter. The two
     * Temp lists gather one load-more page before it is appended to its main list.
     */
    List<HashMap<String, Object>> activeLists = new ArrayList<HashMap<String, Object>>();
    List<HashMap<String, Object>> activeListsTemp = new ArrayList<HashMap<String, Object>>();
    List<HashMap<String, Object>> activeApply = new ArrayList<HashMap<String, Object>>();
    List<HashMap<String, Object>> activeApplyTemp = new ArrayList<HashMap<String, Object>>();
    /**
     * activeInfos is reused as the row being built by the list parsers. activeInfos2 stays null
     * until a details response succeeds, and message 1 and the like tap both check for that.
     */
    HashMap<String, Object> activeInfos, activeInfos2;
    /**
     * Stays -1 until page 0 sets it to 0 or page 2 sets it to 1, and selecting page 1 leaves it
     * unchanged. While it is -1, refresh and load-more do nothing.
     */
    private int tag = -1;
    TextView textComment, textPary;
    LinearLayout send_layout;
    /**
     * Comment count kept as text: set from the details response and raised by one after each
     * successful send.
     */
    String comt_count;

    View v1, v2, v3;

    TextView action_name;
    TextView action_host_name_tv, action_date_tv, action_address_tv, action_state_tv;
    ImageView action_host_name_img, action_date_img, action_address_img;
    RelativeLayout action_host_rlyout;
    TextView action_jianjie_tv, action_yicheng_tv;
    TextView active_start_time, active_end_time, active_location, active_date_notice, active_part_price, active_type;
    WebView active_jj_webView;

    /**
     * True after a comment row is tapped, so the next send goes out as a reply using backUserId
     * and backContents. It is cleared after every send.
     */
    Boolean isListViewClick;//是否论坛列表中点击
    private String backContents;
    private int backUserId;
    /**
     * Set after a successful join so that the participant page loads its list again the next time
     * it is selected.
     */
    Boolean isHasPartIn = false;//是否已经参与活动

    /**
     * Order matters here: the pages must be inflated before initViews searches them, myProgress
     * must exist before setCurrentItem, and initEvents comes last because it uses the preferences
     * and the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_details);

        BarTintManager.addbar(this);

        join = (TextView) findViewById(R.id.join);
        textPary = (TextView) findViewById(R.id.textPary);
        join_people = (TextView) findViewById(R.id.join_people);
        plun = (TextView) findViewById(R.id.plun);
        details = (TextView) findViewById(R.id.details);
        plun_count = (TextView) findViewById(R.id.plun_count);
        text1 = (TextView) findViewById(R.id.actiontext1);
        text2 = (TextView) findViewById(R.id.actiontext2);
        text3 = (TextView) findViewById(R.id.actiontext3);
        zan = (TextView) findViewById(R.id.zan);
        zan_img = (ImageView) findViewById(R.id.zan_img);
        beij = (ImageView) findViewById(R.id.beij);
        layout_join = (LinearLayout) findViewById(R.id.layout_join);
        layout_plun = (LinearLayout) findViewById(R.id.layout_plun);
        nav_share = (ImageView)findViewById(R.id.nav_share);

        listViews = new ArrayList<View>();
        listTitles = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The pages are inflated without a parent, and the pager adapter attaches them.
        LayoutInflater inflater = LayoutInflater.from(Action_details.this);

        // By what initViews looks up, v1 holds the participant list, v2 the details and v3 the
        // comment list with its input box.
        v1 = inflater.inflate(R.layout.action_partin, null);
        v2 = inflater.inflate(R.layout.action_index, null);
        v3 = inflater.inflate(R.layout.action_comment, null);

        listViews.add(v1);
        listViews.add(v2);
        listViews.add(v3);
        btn_tui = (ImageButton) findViewById(R.id.btn_tui);

        user = getSharedPreferences("user", Context.MODE_PRIVATE);

        // Has to follow the inflation above, because every lookup in initViews searches v1, v2 or
        // v3.
        initViews();

        isListViewClick = false;

        ViewPageAdapter adapter = new ViewPageAdapter(listViews, listTitles);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float v, int i1) {
                // position is the page at the left edge while scrolling. Dragging from page 1
                // toward page 2 therefore keeps page 1's colours until page 2 settles, while
                // dragging back from 2 to 1 switches at once. The highlight is a translucent
                // orange, alpha 100.
                if (position == 0) {
                    join.setTextColor(Color.argb(100, 247, 167, 108));
                    join_people.setTextColor(Color.argb(100, 247, 167, 108));

                    plun.setTextColor(Color.GRAY);
                    plun_count.setTextColor(Color.GRAY);
                    details.setTextColor(Color.GRAY);

                    text1.setBackgroundColor(Color.argb(100, 247, 167, 108));
                    text2.setBackgroundColor(Color.GRAY);
                    text3.setBackgroundColor(Color.GRAY);

                } else if (position == 1) {
                    join.setTextColor(Color.GRAY);
                    join_people.setTextColor(Color.GRAY);
                    plun.setTextColor(Color.GRAY);
                    plun_count.setTextColor(Color.GRAY);
                    details.setTextColor(Color.argb(100, 247, 167, 108));

                    text1.setBackgroundColor(Color.GRAY);
                    text2.setBackgroundColor(Color.argb(100, 247, 167, 108));
                    text3.setBackgroundColor(Color.GRAY);

                } else if (position == 2) {
                    join.setTextColor(Color.GRAY);
                    join_people.setTextColor(Color.GRAY);
                    plun.setTextColor(Color.argb(100, 247, 167, 108));
                    plun_count.setTextColor(Color.argb(100, 247, 167, 108));
                    details.setTextColor(Color.GRAY);

                    text1.setBackgroundColor(Color.GRAY);
                    text2.setBackgroundColor(Color.GRAY);
                    text3.setBackgroundColor(Color.argb(100, 247, 167, 108));
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 starts a participant load when the shared flag still reads 1 or after the
                // user has joined. Either way, tag becomes 0 so refresh and load-more act on this
                // list.
                if (position == 0) {
                    if (Constants.tagPart == 1) {
                        myProgress.show();
                        // The list is emptied before the worker starts, because the worker appends
                        // its rows to activeApply and does not replace them.
                        activeApply.clear();
                        new Thread(getActPartListRunnable).start();
                        Constants.tagPart = 2;//标识已经加载此数据了
                    }else if(isHasPartIn){
                        myProgress.show();
                        activeApply.clear();
                        new Thread(getActPartListRunnable).start();
                        Constants.tagPart = 2;//标识已经加载此数据了
                        // Cleared so that a single join causes a single extra reload.
                        isHasPartIn = false;
                    }
                    tag = 0;

                } else if (position == 2) {
                    Log.i("getCounts", "33333");
                    if (Constants.tagComment == 1) {
                        myProgress.show();
                        activeLists.clear();
                        new Thread(getActCommentListRunnable).start();
                        Constants.tagComment = 2;//标识已经加载此数据了
                    }
                    tag = 1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // A "message" extra opens the comments page first; otherwise the details page opens first.
        intent = getIntent();
        // Created before the setCurrentItem calls below, because changing the page can run the
        // page listener, which shows this dialog.
        myProgress = ProgressDialog.show(this, "");
        if(intent.getStringExtra("message") != null){
            // The comments are loaded below, so the page listener that setCurrentItem calls must
            // not load them a second time into the same list.
            Constants.tagComment = 2;
            viewPager.setCurrentItem(2);
            // With no act_id extra, the default 0 skips every load, and the screen keeps its
            // layout defaults.
            if (intent.getIntExtra("act_id", 0) != 0) {
                // Resetting the participant flag to 1 makes that list load again for this activity
                // the first time its page is selected.
                Constants.tagPart = 1;
                myProgress.show();
                // Details and comments are fetched on separate threads, so their messages 1 and 3
                // can reach the handler in either order.
                new Thread(getActDetailsRunnable).start();
                new Thread(getActCommentListRunnable).start();
            }
        }else{
            viewPager.setCurrentItem(1);
            if (intent.getIntExtra("act_id", 0) != 0) {
                // The flags live in Constants, so they also carry over from any earlier details
                // screen until they are reset here.
                Constants.tagComment = 1;
                Constants.tagPart = 1;
                myProgress.show();
                new Thread(getActDetailsRunnable).start();
            }
        }

        initEvents();
    }

    /**
     * Looks up the widgets inside the three inflated pages. Both lists get pull-to-refresh and
     * load-more, and this activity receives their callbacks through onRefresh and onLoadMore.
     */
    private void initViews() {
        action_name = (TextView) v2.findViewById(R.id.action_name);//活动名称
        btn_partIn = (Button) v2.findViewById(R.id.btn_partIn);

        attentionListView = (XListView) v1.findViewById(R.id.listView);
        attentionListView.setPullLoadEnable(true);
        attentionListView.setPullRefreshEnable(true);
        attentionListView.setXListViewListener(this);
        attentionListView.setDividerHeight(0);
        // Replaces the textPary found in the activity layout in onCreate, so the empty-list notice
        // used from here on is the one on page 0.
        textPary = (TextView) v1.findViewById(R.id.textPary);//无人参与

        commentListView = (XListView) v3.findViewById(R.id.listView);
        commentListView.setPullRefreshEnable(true);
        commentListView.setPullLoadEnable(true);
        commentListView.setXListViewListener(this);
        commentListView.setDividerHeight(0);

        questContent = (EditText) v3.findViewById(R.id.edit_content);
        questBtn = (TextView) v3.findViewById(R.id.send);//评论按钮
        send_layout = (LinearLayout) v3.findViewById(R.id.send_layout);//评论layout
        textComment = (TextView) v3.findViewById(R.id.textComment);//无评论


        active_start_time = (TextView) v2.findViewById(R.id.active_start_time);
        active_end_time = (TextView) v2.findViewById(R.id.active_end_time);
        active_date_notice = (TextView) v2.findViewById(R.id.active_date_notice);
        active_location = (TextView) v2.findViewById(R.id.active_location);
        active_type = (TextView) v2.findViewById(R.id.active_type);
        active_part_price = (TextView) v2.findViewById(R.id.active_part_price);
        active_jj_webView = (WebView) v2.findViewById(R.id.active_jj_webView);
    }

    /**
     * Hooks up the click and text listeners. A user with no stored user_id gets no comment box and
     * a disabled join button.
     */
    private void initEvents() {
        //未登录
        if (TextUtils.isEmpty(user.getString("user_id", null))) {
            send_layout.setVisibility(View.GONE);
            btn_partIn.setEnabled(false);
            btn_partIn.setClickable(false);
        }

        //点击参与头像，进入创业者主页
        attentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //未登录
                if (!TextUtils.isEmpty(user.getString("user_id", null))) {
                    Log.i("position", i + "");

                    // First-page rows store user_id as an int and load-more rows store it as a
                    // string. Adding "" turns either into text, so an id of 42 becomes "42" and
                    // then 42L.
                    String user_id = activeApply.get(i - 1).get("user_id") + "";
                    Log.i("user_id", user_id);
                    if (!TextUtils.isEmpty(user_id)) {
                        Intent intent = new Intent();
                        // The target screen is started by an action string, so it is whichever
                        // activity declares that action.
                        intent.setAction("android.rioan.cf.toentrepreneur");
                        intent.putExtra("user_id", Long.parseLong(user_id));
                        startActivity(intent);
                    }
                }
            }
        });

        //点击评论区，可对其进行评论
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //未登录
                if (!TextUtils.isEmpty(user.getString("user_id", null))) {
                    Log.i("position", i + "");
                    String comt_user_id = activeLists.get(i - 1).get("comt_user_id") + "";
                    String comt_nick_name = activeLists.get(i - 1).get("comt_nick_name") + "";

                    backContents = activeLists.get(i - 1).get("contents") + "";//评论内容

                    // Parsing works for both storage forms, the int from the first page and the
                    // string from load-more pages, because both become digit text first.
                    backUserId = Integer.parseInt(comt_user_id);
                    questContent.setFocusable(true);
                    questContent.setFocusableInTouchMode(true);
                    questContent.requestFocus();

                    // The keyboard is requested after the input takes focus, since showSoftInput
                    // acts on the focused view.
                    InputMethodManager inputManager =
                            (InputMethodManager) questContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(questContent, 0);

                    // The hint names the author by nickname, or by id when the nickname is empty.
                    if (!TextUtils.isEmpty(comt_nick_name)) {
                        questContent.setHint("回复" + comt_nick_name + ":");
                    } else {
                        questContent.setHint("回复" + comt_user_id + ":");
                    }
                    questContent.setHintTextColor(getResources().getColor(R.color.comment_time));

                    isListViewClick = true;
                }
            }
        });
        //进行自已的评论
        questBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //若评论为空，不发送数据
                if (!TextUtils.isEmpty(questContent.getText().toString())) {

                    if (isListViewClick) {//回复

                        Log.i("questContent", questContent.getText().toString());
                        Log.i("backUserId", backUserId + "");
                        Log.i("backUserName", backContents + "");

                        sendComment(true, questContent.getText().toString(), backUserId, backContents);
                    } else {//自已的评论
                        sendComment(false, questContent.getText().toString(), 0, null);
                    }
                    // The input, the hint and the reply flag are reset at once, whether or not the
                    // send succeeds.
                    questContent.setText("");
                    questContent.setHint("");
                    isListViewClick = false;
                    // The no-comments notice is hidden at once, before the refreshed list arrives
                    // through messages 4 and 3.
                    textComment.setVisibility(View.GONE);
                }
            }
        });
        //参与活动
        btn_partIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                partIn();
            }
        });
        // The back button only closes this screen.
        btn_tui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Colours the send button dark while there is text and gray when the box is empty,
        // matching the empty-input check in the send handler.
        questContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence current, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (questContent.getText().length() > 0) {
                    questBtn.setTextColor(getResources().getColor(R.color.dark));
                } else {
                    questBtn.setTextColor(getResources().getColor(R.color.notice_gray));
                }
            }
        });
    }
    //自定义分享内容
    private void setShareContent(String shareContent, String title, String imaUrl, int id) {
        UMImage urlImage;

        if (imaUrl != null) {
            urlImage = new UMImage(this, imaUrl);
        } else {
            urlImage = new UMImage(this, R.drawable.logo);
        }

        // The base URL comes from the "URL" property, with the text "null" as its default. For id
        // 15, the target link is that base followed by "/share/act?id=15".
        String url = ConfigUtils.getUrlProperties(this).getProperty("URL", "null");

        // The two WeChat actions share the text, image and link but use different title prefixes
        // before the activity's subject.
        wx_friend_shareAction = new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withTitle("来自创友+的活动-" + title).withText(shareContent)
                .withTargetUrl(url + "/share/act?id=" + id).withMedia(urlImage);
        wx_circle_shareAction = new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withTitle("来自创友+的" + title).withText(shareContent)
                .withMedia(urlImage).withTargetUrl(url + "/share/act?id=" + id);

        //保存分享信息
        SharedPreferences shared = getSharedPreferences("shared", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("shareContent", shareContent);
        editor.putString("title", title);
        editor.putString("imaUrl", imaUrl);
        editor.putInt("id", id);
        editor.putString("type", "A");
        editor.commit();


        // The Sina action carries fixed text with an image and sets no target URL or title.
        sina_shareAction = new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).withText(
                "来自创友-创业者的好基友。http://www.app.example").withMedia(urlImage);

    }
        //活动详情数据获取
    Runnable getActDetailsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Asycn asycn = new Asycn();
                JSONObject jsonObject = new JSONObject();
                // When no one is logged in, this value is null, and org.json's put with a null
                // value leaves the key out of the request.
                jsonObject.put("user_id", user.getString("user_id", null));//用户id
                // A missing act_id extra sends 0.
                jsonObject.put("act_id", intent.getIntExtra("act_id",0));//活动id
                Log.i("jsonObject", "jsonObject" + jsonObject.toString());

                asycn.request(Action_details.this, jsonObject, "act.get");
                String result = asycn.execute("").get();

                if (result != null) {
                    JSONObject json = new JSONObject(result);
                    // Only a response whose errcode matches this expected code is parsed. Any
                    // other response leaves activeInfos2 as it was.
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        data = (JSONObject) json.get("data");

                        activeInfos2 = new HashMap<String, Object>();
                        activeInfos2.put("act_id", data.getInt("act_id"));//活动id
                        activeInfos2.put("act_subject", data.getString("act_subject"));//活动名称
                        activeInfos2.put("act_image", data.getString("act_image"));//活动相册
                        activeInfos2.put("start_time", data.getString("start_time"));//开始时间
                        activeInfos2.put("end_time", data.getString("end_time"));//结束时间
                        activeInfos2.put("act_position", data.getString("act_position"));//活动地区
                        activeInfos2.put("apply_count", data.getString("apply_count"));//参与活动人数
                        activeInfos2.put("share_count", data.getString("share_count"));//分享人数
                        activeInfos2.put("comt_count", data.getString("comt_count"));//评论人数
                        activeInfos2.put("flow_count", data.getString("flow_count"));//赞个数
                        activeInfos2.put("charge", data.getString("charge"));//活动金额
                        activeInfos2.put("act_details", data.getString("act_details"));//活动详情
                        // The two flags are stored as Boolean objects, and the handler compares
                        // their text form against "true".
                        activeInfos2.put("is_applyed", data.getBoolean("is_applyed"));//是否参与过
                        activeInfos2.put("is_flowed", data.getBoolean("is_flowed"));//是否点过赞
                        activeInfos2.put("city", data.getString("city"));//活动地区
                        activeInfos2.put("area", data.getString("area"));//活动地区
                        Log.e("area",""+data.getString("area"));
                    }
                }

                // Sent after any non-null or null result, so the handler can dismiss the progress
                // dialog.
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    };
    //加载参与活动人员列表数据
    Runnable getActPartListRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.i("getCounts", "11111");
                Asycn asycn = new Asycn();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", user.getString("user_id", null));//用户id
                jsonObject.put("act_id", intent.getIntExtra("act_id",0));//活动id
                // The page size of 20 is also the count onLoadMore requires before it asks for
                // older rows.
                jsonObject.put("since", 0);
                jsonObject.put("size", 20);
                Log.i("jsonObject", "jsonObject" + jsonObject.toString());

                asycn.request(Action_details.this, jsonObject, "act.apply_list");
                String result = asycn.execute("").get();

                if (result != null) {
                    json = new JSONObject(result);
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jon = (JSONObject) data.get(i);

                            activeInfos = new HashMap<String, Object>();
                            activeInfos.put("act_id", jon.getInt("act_id"));//活动id
                            activeInfos.put("user_id", jon.getInt("user_id"));//user_id
                            activeInfos.put("nick_name", jon.getString("nick_name"));//昵称
                            activeInfos.put("user_type", jon.getInt("user_type"));//用户类型
                            activeInfos.put("user_image", jon.getString("user_image"));//用户头像
                            activeInfos.put("create_time", jon.getString("create_time"));//创建时间
                            activeInfos.put("space_time", jon.getString("space_time"));//时间的差值

                            activeApply.add(activeInfos);

                        }
                    }

                    // Sent for any non-null result, including one with a failing errcode, so the
                    // handler shows either the rows or the empty notice.
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                } else {
                    //如果获取数据失败，关闭进度框
                    Message message = new Message();
                    message.what = 7;
                    mHandler.sendMessage(message);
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

    //加载评论列表数据
    Runnable getActCommentListRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Asycn asycn = new Asycn();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", user.getString("user_id", null));//用户id
                jsonObject.put("act_id", intent.getIntExtra("act_id",0));//活动id
                jsonObject.put("user_session", user.getString("user_session", null));
                jsonObject.put("since", 0);
                jsonObject.put("size", 20);

                asycn.request(Action_details.this, jsonObject, "act.comt_list");
                String result = asycn.execute("").get();

                if (result != null) {
                    JSONObject json = new JSONObject(result);
                    // The page is collected in a list of its own: activeLists backs the shown
                    // adapter, so only message 3 on the main thread puts the page into it.
                    List<HashMap<String, Object>> comments = new ArrayList<HashMap<String, Object>>();
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jon = (JSONObject) data.get(i);

                            // A fresh local row map is built for each comment here, while the
                            // other list parsers reuse the shared activeInfos field.
                            HashMap<String, Object> activeInfos = new HashMap<String, Object>();
                            activeInfos.put("comt_id", jon.getInt("comt_id"));//评论id
                            activeInfos.put("act_id", jon.getInt("act_id"));//活动id
                            activeInfos.put("contents", jon.getString("contents"));//评论内容
                            activeInfos.put("comt_user_id", jon.getInt("comt_user_id"));//评论人id
                            activeInfos.put("comt_nick_name", jon.getString("comt_nick_name"));//评论人
                            activeInfos.put("comt_user_image", jon.getString("comt_user_image"));//评论人头像
                            activeInfos.put("back_user_id", jon.getInt("back_user_id"));//评论回复人
                            activeInfos.put("back_nick_name", jon.getString("back_nick_name"));//回复人昵称
                            activeInfos.put("back_user_image", jon.getString("back_user_image"));//回复人头像
                            activeInfos.put("create_time", jon.getString("create_time"));//评论时间
                            activeInfos.put("space_time", jon.getString("space_time"));//时间的差值

                            comments.add(activeInfos);
                        }
                    }

                    Message message = new Message();
                    message.what = 3;
                    // The handler takes this list as the full new content of activeLists.
                    message.obj = comments;
                    mHandler.sendMessage(message);
                } else {
                    //如果获取数据失败
                    Message message = new Message();
                    message.what = 7;
                    mHandler.sendMessage(message);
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

    //发送评论
    private void sendComment(Boolean isOther, String commentContent, int back_user_id, String back_contents) {
        try {
            // The result handler acts only on a non-null response whose errcode matches the
            // success code, and any other reply is dropped without notice.
            Asycn asycn = new Asycn() {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    try {
                        if (result != null) {
                            JSONObject json = new JSONObject(result);

                            if (json.get("errcode").toString().equals("AAAAAAA")) {


                                Message message = new Message();
                                message.what = 4;
                                mHandler.sendMessage(message);

                                Log.i("comt_count", comt_count);
                                // The count is kept as text, so "7" becomes "8" before it is shown
                                // in the tab.
                                comt_count = Integer.parseInt(comt_count) + 1 + "";//评论数量
                                plun_count.setText(comt_count);
                                // Hides the soft keyboard for this window once the comment has
                                // gone through.
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("act_id", intent.getIntExtra("act_id",0));//act_id
            jsonObject.put("contents", commentContent);//评论内容
            // The author is always the logged-in user. Replies add the target user and the quoted
            // text below.
            jsonObject.put("comt_user_id", user.getString("user_id", null));//评论人,当前用户
            jsonObject.put("user_session", user.getString("user_session", null));//session

            // The back_user_id and back_contents fields are sent only for replies, so a plain
            // comment leaves them out.
            if (isOther) {//回复他人
                jsonObject.put("back_user_id", back_user_id);//back_user_id
                jsonObject.put("back_contents", back_contents);//back_contents
            }

            asycn.request(Action_details.this, jsonObject, "act.comt");
            // Started without get(), so the click handler returns at once and the overridden
            // result method handles the reply.
            asycn.execute("");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //参与活动
    private void partIn() {
        try {
            Asycn asycn = new Asycn() {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    try {
                        if (result != null) {
                            JSONObject json = new JSONObject(result);

                            if (json.get("errcode").toString().equals("AAAAAAA")) {
                                btn_partIn.setText("已报名");
                                btn_partIn.setEnabled(false);
                                btn_partIn.setClickable(false);
                                // The count is read back from the label, so "12" becomes "13". It
                                // relies on message 1 having put a number there.
                                join_people.setText((Integer.parseInt(join_people.getText().toString()) + 1) + "");
                                isHasPartIn = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            JSONObject jsonObject = new JSONObject();

            // The join request carries the activity id, user id and session, and no other fields.
            jsonObject.put("act_id", intent.getIntExtra("act_id",0));//activeid
            jsonObject.put("user_id", user.getString("user_id", null));//userid
            jsonObject.put("user_session", user.getString("user_session", null));//usersession

            asycn.request(Action_details.this, jsonObject, "act.apply");
            asycn.execute("");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * Codes: 1 details, 2 participants, 3 comments, 4 refetch comments after a send, 5 and 6
     * refreshed lists, 7 close the progress dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://活动详情
                    // The dialog closes even when activeInfos2 is still null, leaving the layout's
                    // defaults in place.
                    myProgress.dismiss();
                    if (activeInfos2 != null) {
                        join_people.setText(activeInfos2.get("apply_count") + "");
                        plun_count.setText(activeInfos2.get("comt_count") + "");
                        // Seeds the counter that a successful send increases.
                        comt_count = activeInfos2.get("comt_count") + "";
                        action_name.setText(activeInfos2.get("act_subject") + "");//活动名称
                        // Drops the last three characters, which for a time in the form yyyy-MM-dd
                        // HH:mm:ss removes the ":ss" seconds. A 19-character value keeps 16.
                        active_start_time.setText("开始：" + (activeInfos2.get("start_time") + "").substring(0, (activeInfos2.get("start_time") + "").length() - 3));
                        active_location.setText(activeInfos2.get("act_position") + "");
                        active_end_time.setText("结束：" + (activeInfos2.get("end_time") + "").substring(0, (activeInfos2.get("start_time") + "").length() - 3));
                        active_type.setText(activeInfos2.get("area") + "");//活动地区
                        //收费

                        if (activeInfos2.get("charge").equals("0")) {
                            active_part_price.setText("免费");
                        } else {
                            active_part_price.setText(activeInfos2.get("charge") + "元/人，报名费请入场交给主办方");
                        }
                        Log.i("act_details", activeInfos2.get("act_details") + "");
                        Log.i("act_position", activeInfos2.get("act_position") + "");
                        Log.i("start_time", activeInfos2.get("start_time") + "");
                        Log.i("act_subject", activeInfos2.get("act_subject") + "");
                        Log.i("act_image", activeInfos2.get("act_image") + "");
                        Log.i("act_id", activeInfos2.get("act_id") + "");

                        //分享
                        nav_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The share text joins the location and the full start time on two
                                // lines. The act_id is turned into text and then parsed back into
                                // the int id for the link.
                                setShareContent("地点：" + activeInfos2.get("act_position") + "\n时间：" + activeInfos2.get("start_time"), activeInfos2.get("act_subject") + "", activeInfos2.get("act_image").toString(), Integer.valueOf(activeInfos2.get("act_id") + ""));

                                // The share board receives the three actions in this order: Sina,
                                // WeChat circle, WeChat friend.
                                ShareAction[] shareActions = {sina_shareAction, wx_circle_shareAction, wx_friend_shareAction};
                                CustomShareBoard shareBoard = new CustomShareBoard(Action_details.this, shareActions);
                                shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                            }
                        });

                        // Adding "" makes a null value into "null", so only an empty image string
                        // skips loading the header image.
                        String actImage = activeInfos2.get("act_image") + "";
                        if(!TextUtils.isEmpty(actImage)){
                            ImageLoader.getInstance().displayImage(actImage ,beij);
                        }
                        //活动是否已结束
                        String endDate = activeInfos2.get("end_time") + "";
                        if (compare_date(endDate, getDate()) == -1) {//已结束
                            active_date_notice.setText("已结束");
                            btn_partIn.setEnabled(false);
                            btn_partIn.setText("已结束");

                        } else if (compare_date(endDate, getDate()) == 1) {//未结束
                            active_date_notice.setText("未结束");
                        }

                        zan.setText(activeInfos2.get("flow_count") + "");
                        Log.i("is_applyed", activeInfos2.get("is_applyed") + "");
                        // Compares the text form, which works for the Boolean stored in the map.
                        if ("true".equals(activeInfos2.get("is_applyed") + "")) {
                            btn_partIn.setEnabled(false);
                            btn_partIn.setClickable(false);
                            btn_partIn.setText("已报名");
                        }
                        //活动详情
                        active_jj_webView.getSettings().setJavaScriptEnabled(false);
                        active_jj_webView.loadDataWithBaseURL(null, activeInfos2.get("act_details") + "", "text/html", "utf-8", null);


                    }
                    break;
                // A new adapter is set over activeApply each time. An empty list hides the list
                // view and shows the no-participants notice instead.
                case 2://参与人员列表
                    myProgress.dismiss();

                    if (activeApply.size() != 0) {
                        attentionListView.setVisibility(View.VISIBLE);
                        pAdapter = new AttentionActionAdapter(Action_details.this, activeApply);
                        attentionListView.setAdapter(pAdapter);

                        textPary.setVisibility(View.GONE);
                    } else {
                        textPary.setVisibility(View.VISIBLE);
                        attentionListView.setVisibility(View.GONE);
                    }
                    break;
                case 3://评论列表
                    myProgress.dismiss();
                    // The fetched page replaces the list here, on the main thread, right before the
                    // new adapter is set.
                    activeLists.clear();
                    // The cast matches what getActCommentListRunnable puts in msg.obj, a list of
                    // comment row maps.
                    activeLists.addAll((List<HashMap<String, Object>>) msg.obj);

                    // Empty pages show the no-comments notice instead of the list, the same rule
                    // that message 6 uses after a refresh.
                    if (activeLists.size() != 0) {
                        commentListView.setVisibility(View.VISIBLE);
                        cAdapter = new CommentActionAdapter(Action_details.this, activeLists);
                        commentListView.setAdapter(cAdapter);

                        textComment.setVisibility(View.GONE);
                    } else {
                        textComment.setVisibility(View.VISIBLE);
                        commentListView.setVisibility(View.GONE);
                    }

                    break;
                case 4:
                    // After a comment is sent, the whole first page of comments is fetched again.
                    // The shown list keeps its rows until message 3 replaces them.
                    new Thread(getActCommentListRunnable).start();
                    break;
                // Follows reload on the participant page. The adapter is replaced only when rows
                // came back, and the pull indicator stops with a minute-precision time label
                // either way.
                case 5:// 加载下拉刷新 参与人列表
                    if (activeApply.size() != 0) {
                        pAdapter = new AttentionActionAdapter(Action_details.this, activeApply);
                        attentionListView.setAdapter(pAdapter);
                    }
                    attentionListView.stopRefresh();
                    attentionListView.setRefreshTime(getDate2());
                    break;
                // Follows reload on the comment page. It rebuilds the list or shows the empty
                // notice, then stops the pull indicator.
                case 6:// 加载下拉刷新 评论列表
                    if (activeLists.size() != 0) {
                        commentListView.setVisibility(View.VISIBLE);
                        cAdapter = new CommentActionAdapter(Action_details.this, activeLists);
                        commentListView.setAdapter(cAdapter);
                        textComment.setVisibility(View.GONE);
                    } else {
                        textComment.setVisibility(View.VISIBLE);
                        commentListView.setVisibility(View.GONE);
                    }
                    commentListView.stopRefresh();
                    commentListView.setRefreshTime(getDate2());
                    break;
                // Sent when a list fetch returned null, so the only work left is closing the
                // dialog.
                case 7:
                    myProgress.dismiss();
                    break;
            }
        }
    };

    /**
     * Reacts by view id: the three tab areas move the pager, and the like icon raises the shown
     * like count.
     */
    public void on(View v) {
        //index
        if (v.getId() == layout_join.getId()) {
            viewPager.setCurrentItem(0);
        } else if (v.getId() == details.getId()) {
            viewPager.setCurrentItem(1);
        } else if (v.getId() == layout_plun.getId()) {
            viewPager.setCurrentItem(2);
        }
        //赞
        // Before the details have loaded there is no count to raise.
        if (v.getId() == R.id.zan_img && activeInfos2 != null) {
            String zanCount = activeInfos2.get("flow_count") + "";
            // The count is recomputed from the loaded flow_count and not from the label. With
            // flow_count 5, every tap shows 6, and nothing is sent to the server.
            zan.setText((Integer.parseInt(zanCount) + 1) + "");
        }
    }

    // 比较两个时间的大小：dt1 在dt2前 返回 1，dt1在dt2后 返回 -1，否则返回0
    public static int compare_date(String DATE1, String DATE2) {
        // A new formatter is made on every call, since SimpleDateFormat instances are not
        // thread-safe to share.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                return 1;
            } else if(dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2后");
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    //获取当前时间
    private String getDate() {
        Date now = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
        String nowTime = dateFormat.format(now);
        return nowTime;
    }

    //获取当前时间2
    private String getDate2() {
        Date now = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");//可以方便地修改日期格式
        String nowTime = dateFormat.format(now);
        return nowTime;
    }

    private String getEditContent(String content) {
        String[] contentArray = content.split(":");

        return contentArray.length > 0 ? contentArray[1] : null;
    }


    /**
     * Pull-to-refresh on either list reloads the first page of whichever list tag selects.
     */
    @Override
    public void onRefresh() {
        Log.i("onRefresh", "onRefresh");
        reload();
    }

    /**
     * Loads an older page of the list that tag selects, after a 1500 ms delay. It asks for more
     * only when the list already holds at least 20 rows, and uses the last row's create_time as
     * end_time so the server returns rows older than that.
     */
    @Override
    public void onLoadMore() {
        Log.i("1111", "1111");

        if (tag == 0) {//参与人列表
            // Emptied before the delayed run so that only this page's rows get appended to
            // activeApply.
            activeApplyTemp.clear();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With fewer than 20 rows, the first page was not full, so no request is made
                    // and only the indicator stops.
                    if (activeApply.size() >= 20) {

                        // The oldest loaded row's creation time marks where the next page begins.
                        String lastTime = activeApply.get(activeApply.size() - 1).get("create_time") + "";
                        Log.i("lastTime0", lastTime);

                        try {
                            Log.i("getCounts", "11111");
                            Asycn asycn = new Asycn() {
                                @Override
                                protected void onPostExecute(String result) {
                                    super.onPostExecute(result);
                                    try {
                                        if (result != null) {
                                            JSONObject json = new JSONObject(result);
                                            if (json.get("errcode").toString().equals("AAAAAAA")) {
                                                JSONArray data = json.getJSONArray("data");

                                                for (int i = 0; i < data.length(); i++) {
                                                    JSONObject jon = (JSONObject) data.get(i);

                                                    activeInfos = new HashMap<String, Object>();

                                                    activeInfos.put("act_id", jon.getInt("act_id"));//活动id
                                                    // Rows from this path store user_id as a string,
                                                    // while first-page rows store an int. The click
                                                    // handler copes with both through string conversion.
                                                    activeInfos.put("user_id", jon.getString("user_id"));//userid
                                                    activeInfos.put("nick_name", jon.getString("nick_name"));//昵称
                                                    activeInfos.put("user_image", jon.getString("user_image"));//用户头像
                                                    activeInfos.put("create_time", jon.getString("create_time"));//创建时间
                                                    activeInfos.put("space_time", jon.getString("space_time"));//时间的差值
                                                    activeInfos.put("user_type", jon.getInt("user_type"));//用户类型

                                                    activeApplyTemp.add(activeInfos);
                                                }

                                                // New rows are appended, the adapter is rebuilt over
                                                // the whole list, and the view jumps to the last row
                                                // so the new page is in sight.
                                                activeApply.addAll(activeApplyTemp);
                                                if (activeApply.size() != 0) {
                                                    pAdapter = new AttentionActionAdapter(Action_details.this, activeApply);
                                                    attentionListView.setAdapter(pAdapter);
                                                    //加载完成后，到底部
                                                    attentionListView.setSelection(activeApply.size() - 1);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Stopped once the reply has come, even when it brought nothing.
                                    attentionListView.stopLoadMore();
                                    attentionListView.setRefreshTime(getDate2());
                                }
                            };
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("user_id", user.getString("user_id", null));//用户id
                            jsonObject.put("act_id", intent.getIntExtra("act_id",0));//活动id

                            // since stays 0 and the page size stays 20, so end_time alone moves
                            // the window back.
                            jsonObject.put("since", 0);
                            jsonObject.put("size", 20);
                            jsonObject.put("end_time", lastTime);
                            Log.i("jsonObject", "jsonObject" + jsonObject.toString());

                            asycn.request(Action_details.this, jsonObject, "act.apply_list");
                            asycn.execute("");
                            // The reply stops the load-more indicator.
                            return;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The load-more indicator is stopped here when no request was made.
                    attentionListView.stopLoadMore();
                    attentionListView.setRefreshTime(getDate2());
                }
            }, 1500);

        } else if (tag == 1) {//评论列表
            Log.i("2222", "2222");
            // Emptied before the delayed run so that only this page's rows get appended to
            // activeLists.
            activeListsTemp.clear();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activeLists.size() >= 20) {

                        String lastTime = activeLists.get(activeLists.size() - 1).get("create_time") + "";
                        Log.i("lastTime0", lastTime);

                        try {
                            Asycn asycn = new Asycn() {
                                @Override
                                protected void onPostExecute(String result) {
                                    super.onPostExecute(result);
                                    try {
                                        if (result != null) {
                                            JSONObject json = new JSONObject(result);

                                            if (json.get("errcode").toString().equals("AAAAAAA")) {
                                                JSONArray data = json.getJSONArray("data");

                                                for (int i = 0; i < data.length(); i++) {
                                                    JSONObject jon = (JSONObject) data.get(i);

                                                    activeInfos = new HashMap<String, Object>();
                                                    // Ids are stored as strings on this path, and the
                                                    // reply handler parses comt_user_id from its text
                                                    // form in either case.
                                                    activeInfos.put("comt_id", jon.getString("comt_id"));//评论id
                                                    activeInfos.put("act_id", jon.getInt("act_id"));//活动id
                                                    activeInfos.put("contents", jon.getString("contents"));//评论内容
                                                    activeInfos.put("comt_user_id", jon.getString("comt_user_id"));//评论人id
                                                    activeInfos.put("comt_nick_name", jon.getString("comt_nick_name"));//评论人
                                                    activeInfos.put("comt_user_image", jon.getString("comt_user_image"));//评论人头像
                                                    activeInfos.put("back_user_id", jon.getString("back_user_id"));//评论回复人
                                                    activeInfos.put("back_nick_name", jon.getString("back_nick_name"));//回复人昵称
                                                    activeInfos.put("back_user_image", jon.getString("back_user_image"));//回复人头像
                                                    activeInfos.put("create_time", jon.getString("create_time"));//评论时间
                                                    activeInfos.put("space_time", jon.getString("space_time"));//时间的差值

                                                    activeListsTemp.add(activeInfos);
                                                }

                                                // Appended after the rows already shown, and the new
                                                // adapter then covers the combined list.
                                                activeLists.addAll(activeListsTemp);
                                                if (activeLists.size() != 0) {
                                                    cAdapter = new CommentActionAdapter(Action_details.this, activeLists);
                                                    commentListView.setAdapter(cAdapter);
                                                    //加载完成后，到底部
                                                    commentListView.setSelection(activeLists.size() - 1);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Stopped once the reply has come, even when it brought nothing.
                                    commentListView.stopLoadMore();
                                    commentListView.setRefreshTime(getDate2());
                                }
                            };
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("user_id", user.getString("user_id", null));//用户id
                            jsonObject.put("act_id", intent.getIntExtra("act_id",0));//活动id
                            jsonObject.put("user_session", user.getString("user_session", null));
                            jsonObject.put("since", 0);
                            jsonObject.put("size", 20);
                            jsonObject.put("end_time", lastTime);

                            asycn.request(Action_details.this, jsonObject, "act.comt_list");
                            asycn.execute("");
                            // The reply stops the load-more indicator.
                            return;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // With fewer than 20 comments, or when building the request failed, the
                    // indicator stops here without a request.
                    commentListView.stopLoadMore();
                    commentListView.setRefreshTime(getDate2());
                }
            }, 1500);
        }
    }

    private void onLoad() {
        if (tag == 1) {
            commentListView.stopRefresh();
            commentListView.stopLoadMore();
            commentListView.setRefreshTime(getDate2());
        } else if (tag == 0) {
            attentionListView.stopRefresh();
            attentionListView.stopLoadMore();
            attentionListView.setRefreshTime(getDate2());
        }
    }

    /**
     * Reloads the first page of the list that tag selects, after 1500 ms, and does nothing while
     * tag is -1. The reply is appended to the emptied list and then announced by message 5 or 6.
     */
    private void reload() {
        if (tag == 0) {
            // Emptied before the delay, so the rows that come back replace the old ones and are
            // not added after them.
            activeApply.clear();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("getCounts", "11111");
                        Asycn asycn = new Asycn() {
                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                try {
                                    if (result != null) {
                                        JSONObject json = new JSONObject(result);
                                        if (json.get("errcode").toString().equals("AAAAAAA")) {
                                            JSONArray data = json.getJSONArray("data");
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject jon = (JSONObject) data.get(i);

                                                // Rows use the same keys and types as
                                                // getActPartListRunnable, so first-page rows look
                                                // the same whichever path loaded them.
                                                activeInfos = new HashMap<String, Object>();
                                                activeInfos.put("act_id", jon.getInt("act_id"));//活动id
                                                activeInfos.put("user_id", jon.getInt("user_id"));//user_id
                                                activeInfos.put("nick_name", jon.getString("nick_name"));//昵称
                                                activeInfos.put("user_type", jon.getInt("user_type"));//用户类型
                                                activeInfos.put("user_image", jon.getString("user_image"));//用户头像
                                                activeInfos.put("create_time", jon.getString("create_time"));//创建时间
                                                activeInfos.put("space_time", jon.getString("space_time"));//时间的差值

                                                activeApply.add(activeInfos);
                                            }
                                        }
                                    }

                                    // Sent for null results too, so message 5 always stops the
                                    // refresh indicator once a reply comes back.
                                    Message message = new Message();
                                    message.what = 5;
                                    mHandler.sendMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_id", user.getString("user_id", null));//用户id
                        jsonObject.put("act_id", intent.getIntExtra("act_id",0));//活动id
                        jsonObject.put("since", 0);
                        jsonObject.put("size", 20);
                        Log.i("jsonObject", "jsonObject" + jsonObject.toString());

                        asycn.request(Action_details.this, jsonObject, "act.apply_list");
                        asycn.execute("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);

        } else if (tag == 1) {

            // Emptied before the delay, so the refreshed comments replace the old ones and are not
            // added after them.
            activeLists.clear();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Asycn asycn = new Asycn() {
                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                try {
                                    if (result != null) {
                                        JSONObject json = new JSONObject(result);
                                        if (json.get("errcode").toString().equals("AAAAAAA")) {
                                            JSONArray data = json.getJSONArray("data");
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject jon = (JSONObject) data.get(i);

                                                activeInfos = new HashMap<String, Object>();
                                                activeInfos.put("comt_id", jon.getInt("comt_id"));//评论id
                                                activeInfos.put("act_id", jon.getInt("act_id"));//活动id
                                                activeInfos.put("contents", jon.getString("contents"));//评论内容
                                                activeInfos.put("comt_user_id", jon.getString("comt_user_id"));//评论人id
                                                activeInfos.put("comt_nick_name", jon.getString("comt_nick_name"));//评论人
                                                activeInfos.put("comt_user_image", jon.getString("comt_user_image"));//评论人头像
                                                activeInfos.put("back_user_id", jon.getString("back_user_id"));//评论回复人
                                                activeInfos.put("back_nick_name", jon.getString("back_nick_name"));//回复人昵称
                                                activeInfos.put("back_user_image", jon.getString("back_user_image"));//回复人头像
                                                activeInfos.put("create_time", jon.getString("create_time"));//评论时间
                                                activeInfos.put("space_time", jon.getString("space_time"));//时间的差值

                                                activeLists.add(activeInfos);
                                            }
                                        }
                                    }

                                    // Sent for null results too, so message 6 always stops the
                                    // refresh indicator and shows either the rows or the empty
                                    // notice.
                                    Message message = new Message();
                                    message.what = 6;
                                    mHandler.sendMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put("user_id", user.getString("user_id", null));//用户id
                        jsonObject.put("act_id", intent.getIntExtra("act_id",0));//活动id
                        jsonObject.put("user_session", user.getString("user_session", null));
                        jsonObject.put("since", 0);
                        jsonObject.put("size", 20);

                        asycn.request(Action_details.this, jsonObject, "act.comt_list");
                        asycn.execute("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);
        }
    }

}
