/*
 * Displays one trend with its comments, lets the user like it, and lets them post a comment or a
 * reply to one of the listed comments. Network work runs on background threads that block on Asycn
 * results, then hands the data to the handler field as Message what=1 (the comment list) or what=2
 * (the full trend). The handler updates the views on the main thread. comtlists1 is the list the
 * adapter shows, and comtlists is a scratch list that each fetch or send rebuilds. loadTrend,
 * loadComts and onLoadMore all overwrite the shared jsonObject field, so no method can expect it
 * to hold its own request after another one runs.
 */
package com.elrovel.www.cf.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Adapter.ComtAdpter;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Comtlist;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.view.ProgressDialog;
import com.elrovel.www.cf.view.RoundedImageView;
import com.elrovel.www.cf.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one trend with its comment list. It opens in one of two modes: if the launching intent has
 * no "message" extra, the header is filled from intent extras and only the comment list is fetched
 * (loadComts); otherwise the whole trend is fetched first (loadTrend), and the message 2 handler
 * then starts the comment fetch.
 */
public class TrendComt extends BaseActivity implements XListView.IXListViewListener {

    ImageView area_tubiao;
    XListView listView;
    /**
     * Scratch list. Each fetch assigns its parsed page here, and send rebuilds it with the new
     * comment first. It is then copied into or appended to comtlists1.
     */
    ArrayList<Comtlist> comtlists;
    /**
     * The list the adapter draws. It is filled only through clear/addAll, so the adapter keeps the
     * same list object. Its indexes are what replyIndex and the load-more end_time refer to.
     */
    ArrayList<Comtlist> comtlists1;
    SharedPreferences user;
    /**
     * Shared request/response holder that loadTrend, loadComts and onLoadMore each overwrite. It
     * is only safe to read right after the assignment in the same method.
     */
    JSONObject jsonObject;
    JSONObject data;
    TextView title;
    RoundedImageView circularImage;
    TextView name;
    TextView time;
    TextView tucao;
    ImageView tucaopic;
    ImageButton tucaopic1;
    TextView want_text;
    TextView zm_want;
    TextView plun;
    TextView zan;
    TextView send;
    ImageButton zan1;
    TextView area;
    EditText edit_content;
    RelativeLayout r3;
    Asycn asycn;
    ImageView image1;
    ImageView image2;
    ImageView image3;
     /**
      * Index into comtlists1 of the comment being answered. Row clicks set it, and send reads it
      * only while the input hint is non-empty.
      */
     int replyIndex;
    TextView zm_sign;
    RelativeLayout r2;
    int user_id;
    int id;
    String type;
    /**
     * Project id that the tucaopic1 click sends as "proj_id". It comes from the "related1" extra
     * or the fetched trend, and stays 0 when neither sets it.
     */
    int related1;
    private Intent intent;
    private ProgressDialog myProgress;
    /**
     * Replaced with a fresh adapter in handler case 1. Elsewhere only notifyDataSetChanged is
     * called on it.
     */
    ComtAdpter comtAdpter;
    /**
     * Main-thread handler used only to delay the XListView refresh and load-more callbacks by 2000
     * ms. It is separate from the message handler below.
     */
    private Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarTintManager.addbar(TrendComt.this);
        setContentView(R.layout.recruit_content);
        intent = getIntent();
        title = (TextView) findViewById(R.id.title);
        r2 = (RelativeLayout) findViewById(R.id.r2);
        r3 = (RelativeLayout) findViewById(R.id.r3);
        tucao = (TextView) findViewById(R.id.tucao);
        zan1 = (ImageButton) findViewById(R.id.zan1);
        area_tubiao = (ImageView) findViewById(R.id.area_tubiao);
        circularImage = (RoundedImageView) findViewById(R.id.info_headimageview);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        zm_want = (TextView) findViewById(R.id.zm_want);
        tucaopic1 = (ImageButton) findViewById(R.id.tucaopic1);
        tucaopic = (ImageView) findViewById(R.id.tucaopic);
        listView = (XListView) findViewById(R.id.listview);
        // Turns on pull-to-load and registers this activity as the listener, so onRefresh and
        // onLoadMore get called.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setDividerHeight(0);
        mHandler = new Handler();
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        zan = (TextView) findViewById(R.id.zan);
        want_text = (TextView) findViewById(R.id.want_text);
        plun = (TextView) findViewById(R.id.plun);
        area = (TextView) findViewById(R.id.area);
        send = (TextView) findViewById(R.id.send);
        user=getSharedPreferences("user", Context.MODE_PRIVATE);
        comtlists1 = new ArrayList<Comtlist>();
        // The scratch list and an adapter over comtlists1 exist from the start, so a comment
        // sent before the list has loaded (or after its fetch failed) still shows.
        comtlists = new ArrayList<Comtlist>();
        comtAdpter = new ComtAdpter(TrendComt.this, comtlists1, listView);
        listView.setAdapter(comtAdpter);
        // The trend id defaults to 0 when the extra is absent. In "message" mode it is replaced by
        // the server's trend_id once handler case 2 runs.
        id = intent.getIntExtra("trend_id", 0);
        edit_content = (EditText) findViewById(R.id.edit_content);
        tucaopic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("proj_id", related1);
                // Opens the project screen through an implicit intent action, passing whatever
                // related1 holds when the click happens.
                intent.setAction("android.rioan.cf.toprjdetails");
                startActivity(intent);
            }
        });

        // The presence of a "message" extra alone picks the mode. Its value is never read.
        if (intent.getStringExtra("message") == null) {
            type = intent.getStringExtra("type");
            // type "1" keeps the r3 block and hides r2. Any other value hides r3 and fills the
            // demand and sign texts, the project id and the optional project logo from extras.
            if (type.equals("1")) {
                title.setText("动态");
                tucao.setText(intent.getStringExtra("sign"));
                r2.setVisibility(View.GONE);
            } else {
                r3.setVisibility(View.GONE);
                zm_sign = (TextView) findViewById(R.id.zm_sign);
                user_id = intent.getIntExtra("user_id", 0);
                want_text.setText(intent.getStringExtra("demand"));
                zm_sign.setText(intent.getStringExtra("sign"));
                related1 = intent.getIntExtra("related1", 0);
                if (intent.getStringExtra("prj_logo") != null) {
                    ImageLoader.getInstance().displayImage(intent.getStringExtra("prj_logo"), tucaopic1);
                } else {
                    tucaopic1.setVisibility(View.GONE);
                }
            }
            // The is_praised extra sets the starting like icon. The zan1 click later compares
            // against this drawable to decide whether a like may still be sent.
            if (intent.getBooleanExtra("is_praised", false)) {
                zan1.setImageResource(R.drawable.tweet_praise);
            } else {
                zan1.setImageResource(R.drawable.tweet_praise_not);
            }

            // A missing or empty name falls back to the user_id extra shown as a number, e.g. 57
            // shows "57".
            if ((intent.getStringExtra("name") != null) && (intent.getStringExtra("name").length() > 0)) {
                name.setText(intent.getStringExtra("name"));
            } else {
                name.setText("" + intent.getIntExtra("user_id", 0));

            }
            time.setText(intent.getStringExtra("time"));
            String user_pic = intent.getStringExtra("user_image");

            plun.setText(String.valueOf(intent.getIntExtra("comt_count", 0)));
            zan.setText(String.valueOf(intent.getIntExtra("praise_count", 0)));
            area.setText(intent.getStringExtra("area"));
            if (intent.getStringExtra("area") == null) {
                area_tubiao.setVisibility(View.GONE);
            }
            // An empty user_image string shows the default portrait instead of asking the image
            // loader.
            if (user_pic.toString().length() > 0) {
                ImageLoader.getInstance().displayImage(user_pic, circularImage);
            } else {
                circularImage.setImageResource(R.drawable.default_portrait);

            }
            // This dialog is dismissed by the loadComts result handling (handler case 1) or by one
            // of loadComts' failure branches.
            myProgress = ProgressDialog.show(this, "");
            myProgress.show();
            new Thread(loadComts).start();
        } else {
            myProgress = ProgressDialog.show(this, "");
            myProgress.show();
            new Thread(loadTrend).start();
        }
        circularImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The id is sent as a long extra, though the field is an int.
                intent.putExtra("user_id", (long) user_id);
                intent.setAction("android.rioan.cf.toentrepreneur");
                startActivity(intent);
            }
        });

        zan1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A like is sent only when the current icon's constant state differs from
                // tweet_praise, so a second tap after liking does nothing. Nothing here undoes a
                // like.
                if (!zan1.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.tweet_praise).getConstantState())) {
                    zan1.setImageResource(R.drawable.tweet_praise);
                    Asycn asycn = new Asycn();
                    JSONObject jsonObject = new JSONObject();
                    // The count updates right away by parsing the shown text, e.g. "12" becomes
                    // "13", without waiting for the trend.praise reply.
                    zan.setText("" + (Integer.valueOf(zan.getText().toString()) + 1));
                    try {
                        jsonObject.put("trend_id", id);
                        jsonObject.put("user_id", getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", null));
                        jsonObject.put("user_session", getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_session", null));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The reply of this request is not read here. The UI change above stands
                    // whatever the server answers.
                    asycn.request(TrendComt.this, jsonObject, "trend.praise");
                    asycn.execute("");
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is shifted down by one before it indexes comtlists1, so
                // position 1 maps to the first comment, comtlists1.get(0).
                replyIndex = position - 1;
                edit_content.setFocusable(true);
                edit_content.setFocusableInTouchMode(true);
                edit_content.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) edit_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit_content, 0);
                // The hint names the replied-to commenter by nickname, or by numeric user id when
                // the nickname is empty. Setting a hint is what later puts send into reply mode.
                if (!TextUtils.isEmpty(comtlists1.get(position - 1).getComt_nick_name())) {
                    edit_content.setHint("回复" + comtlists1.get(position - 1).getComt_nick_name() + ":");
                    edit_content.setSelection(edit_content.getText().toString().length());
                } else {
                    edit_content.setHint("回复" + comtlists1.get(position - 1).getComt_user_id() + ":");
                    edit_content.setSelection(edit_content.getText().toString().length());
                }
                edit_content.setHintTextColor(getResources().getColor(R.color.comment_time));
            }
        });
        edit_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send label turns dark when there is text and grey when the field is empty.
                // send itself checks the length again.
                if (edit_content.getText().length() > 0) {
                    send.setTextColor(getResources().getColor(R.color.dark));
                } else {
                    send.setTextColor(getResources().getColor(R.color.notice_gray));
                }
            }
        });
    }

    /**
     * Called from the layout's send view. It does nothing on empty input. Otherwise it posts the
     * comment, adds a local copy at the top of the list without waiting for the server, clears the
     * input and hides the keyboard.
     */
    public void send(View view) {
        if (edit_content.getText().length() > 0) {
            asycn = new Asycn();
            JSONObject jsonObject = new JSONObject();
            try {
                // Takes trend_id straight from the launch intent rather than the id field, so in
                // "message" mode it is whatever that extra held, or 0.
                jsonObject.put("trend_id", intent.getIntExtra("trend_id", 0));
                jsonObject.put("user_session", user.getString("user_session", null));
                jsonObject.put("comt_user_id", user.getString("user_id", null));
                // A non-empty hint means reply mode. replyIndex then picks the comment being answered.
                // The hint is cleared after each send, so the next comment is a plain one unless a
                // row is tapped again.
                if ((edit_content.getHint() != null) && (edit_content.getHint().length() > 0)) {
                    // Reply fields come from the comment at replyIndex: its author id and the text
                    // being answered.
                    jsonObject.put("back_user_id", comtlists1.get(replyIndex).getComt_user_id());
                    jsonObject.put("back_contents", comtlists1.get(replyIndex).getContents());
                }
                jsonObject.put("contents", edit_content.getText().toString());
                asycn.request(TrendComt.this, jsonObject, "trend.comt");
                asycn.execute("");
                Comtlist comtlist = new Comtlist();
                // The local entry takes the author from the stored user_id string parsed as an
                // int. Its nickname and image come from the same preferences.
                comtlist.setComt_user_id(Integer.valueOf(user.getString("user_id", null)));
                comtlist.setComt_nick_name(user.getString("nick_name",null));

                // The hint is checked again here, before it is cleared below, so the local entry
                // keeps the replied-to nickname and id only in reply mode.
                if ((edit_content.getHint() != null) && (edit_content.getHint().length() > 0)) {
                    comtlist.setContents(jsonObject.getString("contents"));
                    comtlist.setBack_nick_name(comtlists1.get(replyIndex).getComt_nick_name());
                    comtlist.setBack_user_id(comtlists1.get(replyIndex).getComt_user_id());
                } else {

                    comtlist.setContents(jsonObject.getString("contents"));

                }
                // Clearing the hint ends reply mode, so the next send is a plain comment unless a
                // row is tapped again.
                edit_content.setHint(null);
                edit_content.setText(null);
                comtlist.setComt_user_image(user.getString("user_image",null));
                comtlist.setSpace_time("刚刚");
                // Example: with comtlists1 = [a, b, c] the loop runs i = 0..3 and builds [new, a,
                // b, c]. One more than the current size is needed to fit the new entry.
                comtlists.clear();
                // Put the new comment first, followed by the existing ones
                if (comtlists1.size() > 0)
                    for (int i = 0; i <= comtlists1.size(); i++) {
                        if (i == 0) {
                            comtlists.add(0, comtlist);
                        } else {
                            comtlists.add(comtlists1.get(i - 1));
                        }
                    }
                else
                    comtlists.add(0, comtlist); comtlists1.clear();
                comtlists1.addAll(comtlists);
                comtAdpter.notifyDataSetChanged();


                InputMethodManager imm = (InputMethodManager) edit_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token comes from the view that currently has focus, which after
                // typing is the input field.
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Runs on the main thread and receives results from the worker threads: what=1 carries the
     * fetched comment page, what=2 carries the trend JSON as a string. Any other what value is
     * ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 1:
                    // The fetched ArrayList<Comtlist> travels as the single element of a wrapper
                    // list, so get(0) unwraps it.
                    ArrayList list = bundle.getParcelableArrayList("comtlists");

                    comtlists = (ArrayList<Comtlist>) list.get(0);
                    comtlists1.clear();
                    comtlists1.addAll(comtlists);
                    // A fresh refresh (first load or pull-down) replaces the whole list with the
                    // first page, dropping any pages added by load-more and any locally added
                    // comments.
                    comtAdpter = new ComtAdpter(TrendComt.this, comtlists1, listView);
                    listView.setAdapter(comtAdpter);
                    myProgress.dismiss();
                    break;
                case 2:
                    try {
                        data = new JSONObject(bundle.getString("jsonObject"));
                        type=data.getString("trend_type");
                        // Trend type "C" uses the picture block (r3) and hides r2. Any other type
                        // uses the r2 block with a single optional picture and the demand text.
                        if (type.equals("C")){
                            title.setText("动态");
                            r2.setVisibility(View.GONE);
                            r3.setVisibility(View.VISIBLE);
                            Log.i("data.getJSONArray(\"img_links\")", "data.getJSONArray(\"img_links\")" + data.getJSONArray("img_links").length());
                            // The image count picks the layout. With 1, 2 or 3 links that many
                            // views get loaded and the rest are hidden. With 0 or more than 3, all
                            // three views are hidden. Example: 2 links show image1 and image2 and
                            // hide image3.
                            if (data.getJSONArray("img_links").length() == 1) {
                                ImageLoader.getInstance().displayImage(data.getJSONArray("img_links").getString(0), image1);
                                image2.setVisibility(View.GONE);
                                image3.setVisibility(View.GONE);
                            } else if (data.getJSONArray("img_links").length() == 2) {
                                ImageLoader.getInstance().displayImage(data.getJSONArray("img_links").getString(0), image1);
                                ImageLoader.getInstance().displayImage(data.getJSONArray("img_links").getString(1), image2);
                                image3.setVisibility(View.GONE);
                            } else if (data.getJSONArray("img_links").length() == 3) {
                                ImageLoader.getInstance().displayImage(data.getJSONArray("img_links").getString(0), image1);
                                ImageLoader.getInstance().displayImage(data.getJSONArray("img_links").getString(1), image2);
                                ImageLoader.getInstance().displayImage(data.getJSONArray("img_links").getString(2), image3);
                            } else {
                                image1.setVisibility(View.GONE);
                                image2.setVisibility(View.GONE);
                                image3.setVisibility(View.GONE);
                            }
                            int[] location1;
                            if (data.getJSONArray("img_links").length() == 2) {
                                location1 = new int[2];
                                image1.getLocationOnScreen(location1);
                            }
                            if (data.getJSONArray("img_links").length() == 3) {
                                location1 = new int[2];
                                image1.getLocationOnScreen(location1);
                            }

                            image1.setOnClickListener(new View.OnClickListener() {


                                @Override
                                public void onClick(View v) {
                                    // Each image click sends the whole img_links array as a JSON
                                    // string, plus which picture was tapped and that view's screen
                                    // position and size, to the detail screen.
                                    Intent intent = new Intent(TrendComt.this, SpaceImageDetailActivity.class);
                                    try {
                                        intent.putExtra("imageUrl", data.getJSONArray("img_links").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    int[] location = new int[2];
                                    image1.getLocationOnScreen(location);
                                    // The tag is the 1-based slot of the tapped picture: 1, 2 or 3
                                    // for image1, image2 and image3.
                                    intent.putExtra("tag", 1);
                                    intent.putExtra("locationX", location[0]);
                                    intent.putExtra("locationY", location[1]);

                                    intent.putExtra("width", image1.getWidth());
                                    intent.putExtra("height", image1.getHeight());

                                    startActivity(intent);
                                    // Passing 0, 0 turns off the default window animation.
                                    overridePendingTransition(0, 0);
                                }
                            });
                            image2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(TrendComt.this, SpaceImageDetailActivity.class);
                                    try {
                                        intent.putExtra("imageUrl", data.getJSONArray("img_links").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    int[] location = new int[2];
                                    image2.getLocationOnScreen(location);
                                    intent.putExtra("tag", 2);
                                    intent.putExtra("locationX", location[0]);
                                    intent.putExtra("locationY", location[1]);

                                    intent.putExtra("width", image2.getWidth());
                                    intent.putExtra("height", image2.getHeight());

                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                }
                            });
                            image3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(TrendComt.this, SpaceImageDetailActivity.class);
                                    try {
                                        intent.putExtra("imageUrl", data.getJSONArray("img_links").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    int[] location = new int[2];
                                    image3.getLocationOnScreen(location);
                                    intent.putExtra("tag", 3);
                                    intent.putExtra("locationX", location[0]);
                                    intent.putExtra("locationY", location[1]);

                                    intent.putExtra("width", image3.getWidth());
                                    intent.putExtra("height", image3.getHeight());

                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                }
                            });
                            tucao.setText(data.getString("trend_content"));
                        }else{
                            // The single picture shows the first link when there are exactly two
                            // links, or exactly one link and related1 > 0. Otherwise the picture
                            // button is hidden.
                            if (data.getJSONArray("img_links").length() == 2){
                                ImageLoader.getInstance().displayImage(data.getJSONArray("img_links").getString(0), tucaopic1);
                            }else  if (data.getJSONArray("img_links").length() == 1 && data.getInt("related1")>0){
                                ImageLoader.getInstance().displayImage(data.getJSONArray("img_links").getString(0), tucaopic1);
                                }else{
                                tucaopic1.setVisibility(View.GONE);

                            }
                            r3.setVisibility(View.GONE);
                            zm_sign = (TextView) findViewById(R.id.zm_sign);
                            zm_sign.setText(data.getString("trend_content"));
                            String str = null;
                            // Joins the role texts with commas, e.g. ["A","B","C"] gives "A,B,C".
                            // An empty array leaves str null, and that null is what want_text
                            // receives.
                            for (int i = 0; i < data.getJSONArray("demand_user_role_text").length(); i++) {
                                Log.i("str", "str" + data.getJSONArray("demand_user_role_text").get(i));
                                if (i == 0 ){
                                    str=data.getJSONArray("demand_user_role_text").get(i).toString();
                                }else{
                                    str= str+","+data.getJSONArray("demand_user_role_text").get(i).toString();
                                }


                            }
                            // Stores the project id for the tucaopic1 click. A missing "related1"
                            // key throws before this point and skips the rest of this case.
                            related1 = data.getInt("related1");
                            Log.i("str", "str" + str);
                            want_text.setText(str);
                        }

                        // Like icon and avatar follow the same rules as the intent-driven path in
                        // onCreate, with the values now read from the server JSON.
                        if (data.getBoolean("is_praised")) {
                            Log.i("zan", "zan");
                            zan1.setImageResource(R.drawable.tweet_praise);
                        } else {
                            zan1.setImageResource(R.drawable.tweet_praise_not);
                        }
                        // getString throws on a missing "user_image" key. That jumps to the catch,
                        // and the comment fetch below never starts.
                        if (data.getString("user_image").length() > 0) {
                            ImageLoader.getInstance().displayImage(data.getString("user_image"), circularImage);
                        } else {
                            circularImage.setImageResource(R.drawable.default_portrait);
                        }
                        user_id = data.getInt("user_id");
                        id = data.getInt("trend_id");
                        // An empty nickname falls back to the user_id value shown as text.
                        if ((data.getString("nick_name") != null) && (data.getString("nick_name").length() > 0)) {
                            name.setText(data.getString("nick_name"));
                        } else {
                            name.setText(data.getString("user_id"));

                        }
                        time.setText(data.getString("create_time"));
                        String user_image = data.getString("user_image");
                        plun.setText("" + data.getInt("comt_count"));
                        zan.setText("" + data.getInt("praise_count"));
                        // A trend without a "position" key hides the area icon; getString would throw
                        // on the missing key and skip the comment fetch below.
                        if (data.has("position")) {
                            area.setText(data.getString("position"));
                        } else {
                            area_tubiao.setVisibility(View.GONE);
                        }
                        // The comment list is loaded only after the trend itself, so loadComts
                        // uses the id the server just returned.
                        new Thread(loadComts).start();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed here, but loadComts dismisses it again when its own
                    // result arrives.
                    myProgress.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Runs on a worker thread started from onCreate. It fetches the full trend and, only for the
     * accepted errcode, forwards the data object to the handler as what=2.
     */
    Runnable loadTrend = new Runnable() {

        @Override
        public void run() {
            jsonObject = new JSONObject();
            Asycn asycn = new Asycn();
            try {
                jsonObject.put("trend_id", id);
                jsonObject.put("user_id", user.getString("user_id",null));
                asycn.request(TrendComt.this, jsonObject, "trend.get");
                // get() blocks this worker thread until the request finishes, which is why the
                // runnable is started on its own Thread.
                String result = asycn.execute("").get();
                if (result != null) {
                    JSONObject json = new JSONObject(result);
                    // Any other errcode, a null result, or a parse or wait failure only dismisses
                    // the dialog, leaving the header unfilled and no comments fetched.
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        jsonObject = (JSONObject) json.get("data");
                        Bundle bundle = new Bundle();
                        bundle.putString("jsonObject", jsonObject.toString());
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 2;
                        handler.sendMessage(message);
                    } else {
                        // The dialog is dismissed straight from this worker thread on every
                        // failure path.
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
                myProgress.dismiss();
            } catch (ExecutionException e) {
                e.printStackTrace();
                myProgress.dismiss();
            }
        }
    };
    /**
     * Fetches the first page of comments for the id field and hands it to the handler as what=1.
     * It is started from onCreate, from handler case 2 and from onRefresh.
     */
    Runnable loadComts = new Runnable() {

        @Override
        public void run() {
            Asycn asycn = new Asycn();
            jsonObject = new JSONObject();
            try {
                jsonObject.put("trend_id", id);
                jsonObject.put("user_id", user.getString("user_id",null));
                // since 0 with size 20 asks for the first page of up to 20 comments. onLoadMore
                // relies on the same page size to decide whether more may exist.
                jsonObject.put("since", 0);
                jsonObject.put("size", 20);
                asycn.list(TrendComt.this, jsonObject, "trend.comt_list", listView);
                String result = asycn.execute("").get();
                if (result != null) {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getString("errcode").equals("AAAAAAA")) {
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic element type, so Gson builds Comtlist
                        // objects rather than plain maps.
                        Type type = new TypeToken<ArrayList<Comtlist>>() {
                        }.getType();
                        comtlists = gson.fromJson(jsonObject.getString("data"), type);
                        ArrayList list = new ArrayList();
                        list.add(comtlists);
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("comtlists", list);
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
                myProgress.dismiss();
            } catch (ExecutionException e) {
                e.printStackTrace();
                myProgress.dismiss();
            }
        }
    };

    /**
     * Shared click handler from the layout. Only the goback view closes the activity, and other
     * ids are ignored.
     */
    public void go(View view) {
        if (view.getId() == R.id.goback) {
            finish();
        }
    }

    /**
     * Stops both the refresh and the load-more indicators and resets the list's refresh-time label
     * to a fixed text.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay this starts a fresh first-page fetch and stops the indicator at
        // once, without waiting for the fetch to return.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(loadComts).start();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // This runs on the main thread via mHandler. The request runs off the UI thread, and the
        // page is added when its reply arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load-more is tried only when at least a full page is shown. Example: with 20
                // comments it asks for up to 20 more created before the 20th; if 7 come back, the
                // list has 27 and the next load-more asks again. With 19 or fewer it just stops
                // the indicator.
                if (comtlists1.size() >= 20) {
                    asycn = new Asycn() {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            try {
                                if (result != null) {
                                    jsonObject = new JSONObject(result);
                                    if (jsonObject.getString("errcode").equals("AAAAAAA")) {
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<ArrayList<Comtlist>>() {
                                        }.getType();
                                        // Each returned page is appended after the shown comments,
                                        // and the indicator stops in every case, including a null
                                        // result or another errcode.
                                        comtlists = gson.fromJson(jsonObject.getString("data"), type);
                                        comtlists1.addAll(comtlists);
                                        comtAdpter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            onLoad();
                        }
                    };
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("trend_id", id);
                        jsonObject.put("user_id", user.getString("user_id",null));
                        jsonObject.put("since", 0);
                        // end_time is the create_time of the last shown comment. This works as a
                        // cursor only while comtlists1 keeps the server's order.
                        jsonObject.put("end_time", comtlists1.get(comtlists1.size()-1).getCreate_time());
                        jsonObject.put("size", 20);
                        asycn.list(TrendComt.this, jsonObject, "trend.comt_list", listView);
                        asycn.execute("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Too few comments for another page, so no request is sent and only the
                    // indicators are stopped.
                    onLoad();
                }
            }
        }, 2000);
    }
}
