/*
 * Shows one of the lists that belong to the user whose id is stored in the "user" preferences:
 * created or followed projects, recruitments, trends, joined activities or BPs. The launching
 * intent's "type" extra picks the list, and the screen lets the user open, pick, add, edit, delete
 * or unfollow entries. onCreate picks one of four Runnables and runs it on a new thread. That
 * Runnable builds a JSON request, waits for the reply through Asycn, parses its data with Gson and
 * posts it to handler, which binds an adapter, sets the empty-list hint and row clicks, and
 * dismisses the progress dialog. Pull-to-refresh reruns the same Runnable, load-more appends pages
 * for recruitments and trends, and swipe-menu deletes go through delete(); json, asycn and the
 * item lists are shared by all these paths and overwritten by each request.
 */
package com.elrovel.www.cf.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrovel.www.cf.Adapter.MyAnythingAdapter;
import com.elrovel.www.cf.Adapter.MyBpAdapter;
import com.elrovel.www.cf.Adapter.SearchAdapter;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Act;
import com.elrovel.www.cf.Entity.Bp_Entity;
import com.elrovel.www.cf.Entity.Find;
import com.elrovel.www.cf.Entity.Index;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.view.ProgressDialog;
import com.elrovel.www.cf.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import swipemenulistview.SwipeMenu;
import swipemenulistview.SwipeMenuCreator;
import swipemenulistview.SwipeMenuItem;
import swipemenulistview.SwipeMenuListView;

/**
 * Registered as its own list's XListView listener in onCreate, so pull-down and pull-up gestures
 * land in onRefresh and onLoadMore below.
 */
public class MyTweetOrAll extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Project list kind, used only when trend_type is "A": "A" for projects the user created, "B"
     * for followed ones. onCreate switches it to "B" when a prj_type extra is present. prj sends
     * it as the proj.get_list type, and it also decides the swipe menu items and which request
     * delete() sends.
     */
    String type = "A";
    /**
     * Sent by tz_bp as the bp.get_list type: onCreate sets "A" when the launching intent carries a
     * bp_send extra and "B" otherwise.
     */
    String bp_type = "B";
    SwipeMenuListView listView;
    /**
     * Reused by the loaders, the load-more callback and delete() for both requests and replies, so
     * its content is whatever the last of them wrote.
     */
    JSONObject json;
    SharedPreferences user;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. msg.what names the sender: 1 prj, 2 my_trend, 3 tz_bp, 4 my_act.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                //(项目数据)
                case 1:
                    // Loaders put the whole parsed list as the single element of a parcelable
                    // list, so get(0) is the list itself and is cast back to its element type.
                    ArrayList<Parcelable> find = bundle.getParcelableArrayList("prj");
                    findlist = (ArrayList<Find>) find.get(0);
                    // An empty result also gets an adapter over the new, empty list, so no old row
                    // stays shown, and shows the hint text. The hint wording depends on whether
                    // created or followed projects were requested.
                    myAnythingAdapter = new MyAnythingAdapter(MyTweetOrAll.this, findlist, "tag");
                    listView.setAdapter(myAnythingAdapter);
                    if (findlist.size() == 0) {
                        info_tishi.setVisibility(View.VISIBLE);
                        if (type.equals("A")) {
                            info_tishi.setText("你还没有写项目呢");
                        } else {
                            info_tishi.setText("你还没有关注项目呢");
                        }
                    }
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Without a "choose" extra a row opens project details; with it the
                            // screen acts as a project picker and returns the chosen row.
                            if (intent.getStringExtra("choose") == null) {//判断是否是选择项目
                                Intent intent = new Intent();
                                // Row positions are one ahead of list indexes here, so a tap on
                                // position 1 reads findlist.get(0).
                                intent.putExtra("proj_id", findlist.get(position - 1).getProj_id());
                                intent.putExtra("proj_user_id", findlist.get(position - 1).getUser_id());
                                intent.setAction("android.rioan.cf.toprjdetails");
                                startActivity(intent);
                            } else {
                                // The picked name and id travel in a nested Bundle under "bundle",
                                // returned with RESULT_OK just before finish(), so the caller's
                                // result callback receives them.
                                Bundle bundle = new Bundle();
                                bundle.putString("proj_name", findlist.get(position - 1).getProj_name());
                                bundle.putInt("proj_id", findlist.get(position - 1).getProj_id());
                                Intent intent = new Intent();
                                intent.putExtra("bundle", bundle);
                                setResult(RESULT_OK,
                                        intent);
                                finish();
                            }
                        }
                    });

                    myProgress.dismiss();
                    break;
                // msg.what 2 comes from my_trend and serves both recruitments ("B") and trends
                // ("C"). trend_type picks the empty-list text.
                case 2://我的招募、动态
                    // Same unwrapping as case 1: element 0 is the list of Index rows parsed by
                    // my_trend.
                    ArrayList<Parcelable> index = bundle.getParcelableArrayList("Index");
                    indexes = (ArrayList<Index>) index.get(0);
                    searchAdapter = new SearchAdapter(MyTweetOrAll.this, indexes);
                    listView.setAdapter(searchAdapter);
                    if (indexes.size() == 0) {
                        info_tishi.setVisibility(View.VISIBLE);
                        if (trend_type.equals("B")) {
                            info_tishi.setText("你还没有写招募呢");
                        } else if (trend_type.equals("C")) {
                            info_tishi.setText("你还没有写动态呢");
                        }
                    }
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Recruitment and trend rows both open the comment screen with the
                            // row's trend_id and a "message" extra.
                            if(indexes.get(position-1).getTrend_type().equals("B")){
                                Intent intent = new Intent();
                                intent.putExtra("trend_id", indexes.get(position - 1).getTrend_id());
                                intent.setAction("android.rioan.cf.totrendcomt");
                                intent.putExtra("message", "message");
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent();
                                intent.putExtra("trend_id", indexes.get(position - 1).getTrend_id());
                                intent.putExtra("message", "message");
                                intent.setAction("android.rioan.cf.totrendcomt");
                                startActivity(intent);
                            }
                        }
                    });
                    myProgress.dismiss();
                    break;
                case 3://我的bp
                    // Unlike the other cases, tz_bp posts the raw data string, so the BP list is
                    // parsed here on the main thread.
                    Gson gsons1 = new Gson();
                    Type types1 = new TypeToken<ArrayList<Bp_Entity>>() {
                    }.getType();
                    bp_entities = gsons1.fromJson(bundle.getString("mybp"), types1);
                    MyBpAdapter mybpAdapter = new MyBpAdapter(MyTweetOrAll.this, bp_entities, "tag");
                    listView.setAdapter(mybpAdapter);
                    if (bp_entities.size() == 0) {
                        info_tishi.setVisibility(View.VISIBLE);
                        info_tishi.setText("你还没有关注BP呢");
                        // With bp_send present the list shows the user's own BPs, so the hint set
                        // just above is replaced.
                        if (intent.getStringExtra("bp_send") != null) {//发送BP
                            info_tishi.setText("你还没有写BP呢");
                        }
                    }
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // In bp_send mode a tap returns the BP id to the caller and closes the
                            // screen instead of opening the BP viewer.
                            if (intent.getStringExtra("bp_send") != null) {//添加BP
                                final Intent intents = new Intent();
                                intents.putExtra("bp_id", bp_entities.get(position - 1).getBp_id());
                                setResult(RESULT_OK,
                                        intents);
                                finish();

                            } else {
                                // Otherwise the BP viewer opens with the BP id and its owner's
                                // user id.
                                Intent intent = new Intent();
                                intent.setAction("android.rioan.cf.tolookbp");
                                intent.putExtra("bp_id", bp_entities.get(position - 1).getBp_id());
                                intent.putExtra("user_id", bp_entities.get(position - 1).getUser_id());
                                startActivity(intent);
                            }
                        }
                    });
                    myProgress.dismiss();
                    break;
                case 4://我参加的活动
                    // Same unwrapping as case 1, for the activities parsed by my_act.
                    ArrayList<Parcelable> aAct = bundle.getParcelableArrayList("act");
                    acts = (ArrayList<Act>) aAct.get(0);
                    // The two-argument constructor is used for activities; projects pass an extra
                    // "tag" argument.
                    MyAnythingAdapter myAnythingAdapter1 = new MyAnythingAdapter(MyTweetOrAll.this, acts);
                    listView.setAdapter(myAnythingAdapter1);
                    if (acts.size() == 0) {
                        info_tishi.setVisibility(View.VISIBLE);
                        info_tishi.setText("你还没有报名活动呢");
                    }
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Again position - 1 maps the tapped row to acts, so position 1 opens
                            // acts.get(0).
                            Intent intent = new Intent();
                            intent.setAction("android.rioan.cf.actionDetails");
                            intent.putExtra("act_id", acts.get(position - 1).getAct_id());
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
     * Copied from the launching intent's "type" extra in onCreate: "A" projects, "B" recruitments,
     * "C" trends, "D" joined activities, "bp" BPs. Every branch in onCreate, go, onRefresh,
     * onLoadMore and the swipe menu compares against these values.
     */
    String trend_type;
    /**
     * The launching intent, kept so the row-click listeners can read its "choose" and "bp_send"
     * extras after onCreate.
     */
    Intent intent;
    SharedPreferences config_shared;
    /**
     * Replaced with a new instance by every request, since each loader, the load-more call and
     * delete() create their own.
     */
    Asycn asycn;
    /**
     * Lists filled by tz_bp/handler, prj, my_trend and my_act, then changed in place by load-more
     * appends and local deletes.
     */
    ArrayList<Bp_Entity> bp_entities;
    ArrayList<Find> findlist;
    ArrayList<Index> indexes;
    ArrayList<Act> acts;
    SearchAdapter searchAdapter;
    MyAnythingAdapter myAnythingAdapter;
    TextView info_tishi;
    TextView title;
    /**
     * A new dialog is created for every load in onCreate and onRefresh; the handler, or a loader
     * on a failed reply, dismisses the current one.
     */
    private ProgressDialog myProgress;
    /**
     * Main-thread handler used only to delay the refresh and load-more work by one second.
     */
    private Handler mHandler;
    ImageButton add;

    /** From a screen that added to one of the user's lists ("A", "B" or "C"): back to that list, reloaded. */
    static void reload(Activity from, String type) {
        Intent back = new Intent(from, MyTweetOrAll.class);
        back.putExtra("type", type);
        // With CLEAR_TOP and the default launch mode, an instance of this screen already in the
        // task is finished and recreated, together with the screens above it, so onCreate runs
        // again and reloads the list for the given type.
        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(back);
        // The calling screen is closed as well, so back does not return to it.
        from.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarTintManager.addbar(this);
        setContentView(R.layout.address_list);
        add = (ImageButton) findViewById(R.id.add);
        // Shown by default; later branches hide it for lists where the user cannot add entries.
        add.setVisibility(View.VISIBLE);
        info_tishi = (TextView) findViewById(R.id.info_tishi);
        title = (TextView) findViewById(R.id.title);
        listView = (SwipeMenuListView) findViewById(R.id.listview);
        listView.setDividerHeight(0);
        // Pull-up load is enabled for every list, but onLoadMore only fetches more for
        // recruitments and trends.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        user = getSharedPreferences("user", MODE_PRIVATE);
        intent = getIntent();
        // Each branch below matches one value; a type outside them leaves the list empty and no
        // loader running.
        trend_type = intent.getStringExtra("type");
        config_shared = getSharedPreferences("config", MODE_PRIVATE);
        // initEvents installs the swipe menu creator and menu click handling before any loader can
        // post rows.
        initEvents();
        mHandler = new Handler();
        // Each branch shows a progress dialog, sets the title and starts its loader on a new
        // thread, because the loaders block while they wait for the server reply.
        if (trend_type.equals("C")) {//动态
            title.setText("我的动态");
            myProgress = ProgressDialog.show(this, "");
            myProgress.show();
            new Thread(my_trend).start();
        } else if (trend_type.equals("B")) {//招募
            myProgress = ProgressDialog.show(this, "");
            myProgress.show();
            title.setText("我的招募");
            new Thread(my_trend).start();
        } else if (trend_type.equals("A")) {//我的项目
            // Users whose stored user_type is "2" get no add button on their project list; the
            // same check is repeated for BPs.
            if (user.getString("user_type", null).equals("2")) {
                add.setVisibility(View.GONE);
            }
            myProgress = ProgressDialog.show(this, "");
            myProgress.show();
            title.setText("我的项目");
            // type must become "B" before prj starts, because prj reads it for the request and the
            // menu and delete code read it afterwards.
            if (intent.getStringExtra("prj_type") != null) {
                type = "B";
                title.setText("关注项目");
                add.setVisibility(View.GONE);
            }
            new Thread(prj).start();
        } else if (trend_type.equals("D")) {//参加的活动
            add.setVisibility(View.GONE);
            myProgress = ProgressDialog.show(this, "");
            myProgress.show();
            title.setText("我参加的活动");
            new Thread(my_act).start();
        } else if (trend_type.equals("bp")) {//我的BP
            if (user.getString("user_type", null).equals("2")) {
                add.setVisibility(View.GONE);
            }
            myProgress = ProgressDialog.show(this, "");
            myProgress.show();
            title.setText("BP列表");
            // bp_type has to be set before tz_bp starts, since tz_bp reads it when it builds the
            // request.
            if (intent.getStringExtra("bp_send") != null) {//发送BP
                title.setText("BP列表");
                bp_type = "A";
            } else {
                bp_type = "B";
            }
            new Thread(tz_bp).start();
        }
    }

    public void go(View view) {
        // Click handler for the back and add buttons; the action of the add button depends on the
        // list type.
        if (view.getId() == R.id.goback) {
            finish();
        } else if (view.getId() == R.id.add) {
            if (trend_type.equals("A")) {//添加项目
                final Intent intent = new Intent();
                // The stored config values are passed to the project editor, which reads them as
                // extras.
                intent.putExtra("user_role", config_shared.getString("user_role", null));
                intent.putExtra("pioneer_state", config_shared.getString("pioneer_state", null));
                intent.putExtra("investment_state", config_shared.getString("investment_state", null));
                intent.putExtra("investment_area", config_shared.getString("investment_area", null));
                intent.putExtra("proj_progress", config_shared.getString("proj_progress", null));
                intent.setAction("android.rioan.cf.toaddproject");
                startActivity(intent);
            } else if (trend_type.equals("B")) {//添加招募
                // A local Intent: the intent field keeps the launching intent and its extras.
                Intent intent = new Intent();
                intent.setAction("android.rioan.cf.torecruit");
                intent.putExtra("user_role", config_shared.getString("user_role", null));
                startActivity(intent);
            } else if (trend_type.equals("C")) {//添加动态
                Intent intent = new Intent();
                intent.setAction("android.rioan.cf.todynamic");
                startActivity(intent);
            } else if (trend_type.equals("bp")) {//添加BP
                Intent intent = new Intent();
                intent.setAction("android.rioan.cf.toeditbp");
                startActivity(intent);
            }
        }
    }

    private int dp2px(int dp) {
        // Converts density-independent pixels to whole pixels: on a screen with density 2.0,
        // dp2px(90) gives 180.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private void initEvents() {

        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        // The delete button takes 35% of the screen width; on a 1080 px wide screen that is
        // (int)(1080 * 0.35) = 378 px.
        final int delete_width = (int) (width * 0.35);
        // 创建一个滚动菜单实例
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Only the user's own project list gets an edit item, placed first; every other
                // list has just the delete item.
                if (type.equals("A") && trend_type.equals("A")) {//是我的项目
                    // create "open" item
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            getApplicationContext());
                    // 设置颜色
                    openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                            0xCE)));
                    // 设置item的宽度
                    openItem.setWidth(dp2px(90));
                    // 设置title
                    openItem.setTitle("编辑");
                    // 设置title的字体大小
                    openItem.setTitleSize(18);
                    // 设置title的颜色
                    openItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(openItem);
                }
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF7, 0xA6,
                        0x6C)));
                // set item width
                deleteItem.setWidth(delete_width);
                // For followed projects the same item unfollows, so only its title changes; the
                // request is chosen in delete().
                if (trend_type.equals("A") && type.equals("B")) {//取消关注
                    // set item title
                    deleteItem.setTitle("取消关注");
                    deleteItem.setTitleSize(18);
                    deleteItem.setTitleColor(Color.WHITE);
                } else {
                    // set item title
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(18);
                    deleteItem.setTitleColor(Color.WHITE);
                }
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // 设置滚动菜单的创造者
        listView.setMenuCreator(creator);

        // 设置滚动菜单的点击事件
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the position of the tapped item within the menu. In the own-project
                // menu 0 is edit and 1 is delete; in every other menu 0 is the delete or unfollow
                // item.
                switch (index) {
                    case 0:
                        // For joined activities and BPs the menu item matches no branch, so the
                        // tap does nothing.
                        if (trend_type.equals("A")) {//项目
                            if (type.equals("A")) {//编辑项目
                                final Intent intent = new Intent();
                                // The "edit" type sends the user to the same screen used for
                                // adding a project, filled from this row so it opens as an edit of
                                // it.
                                intent.putExtra("type", "edit");
                                intent.putExtra("user_role", getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_role", null));
                                intent.putExtra("pioneer_state", getSharedPreferences("config", Context.MODE_PRIVATE).getString("pioneer_state", null));
                                intent.putExtra("investment_state", getSharedPreferences("config", Context.MODE_PRIVATE).getString("investment_state", null));
                                intent.putExtra("investment_area", getSharedPreferences("config", Context.MODE_PRIVATE).getString("investment_area", null));
                                intent.putExtra("proj_progress", getSharedPreferences("config", Context.MODE_PRIVATE).getString("proj_progress", null));
                                intent.putExtra("proj_name", findlist.get(position).getProj_name());
                                intent.putExtra("proj_id", findlist.get(position).getProj_id());
                                intent.putExtra("proj_logo", findlist.get(position).getProj_logo());
                                // The image extra is added only when the row has a non-empty image
                                // value.
                                if (findlist.get(position).getProj_image() != null) {
                                    if (findlist.get(position).getProj_image().length() > 0)
                                        intent.putExtra("proj_image", findlist.get(position).getProj_image());
                                }
                                intent.putExtra("proj_sign", findlist.get(position).getProj_sign());
                                intent.putExtra("core_advantage", findlist.get(position).getCore_advantage());
                                intent.putExtra("city", findlist.get(position).getCity());
                                intent.putExtra("proj_grogress_text", findlist.get(position).getProj_grogress_text());
                                intent.putExtra("proj_area_text", findlist.get(position).getProj_area_text());
                                intent.putExtra("finc_amount", findlist.get(position).getFinc_amount());
                                intent.putExtra("proj_grogress_text", findlist.get(position).getProj_grogress_text());
                                intent.setAction("android.rioan.cf.toaddproject");
                                startActivity(intent);
                            } else {
                                // On the followed-projects list index 0 is the unfollow item, and
                                // delete() sends proj.flow for it.
                                delete(findlist.get(position).getProj_id());
                            }
                        } else if (trend_type.equals("C") || trend_type.equals("B")) {
                            // Recruitments and trends delete by trend_id, which delete() sends to
                            // trend.remove.
                            delete(indexes.get(position).getTrend_id());
                        }
                        break;

                    case 1://删除
                        // Index 1 exists only in the own-project menu, so this always removes one
                        // of the user's projects.
                        delete(findlist.get(position).getProj_id());
                        break;
                }
            }
        });


        // 监听滚动菜单的打开或者关闭事件
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // 监听滚动菜单的长按事件
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returning false leaves the long press unconsumed, so the list view and other
                // listeners still get it.
                return false;
            }
        });

    }

    /**
     * Closes both the pull-down header and the pull-up footer, whatever triggered the load.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // After one second the current list's loader restarts with a fresh progress dialog; it
        // replaces the whole list, starting again from since 0.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (trend_type.equals("C")) {//动态
                    myProgress = ProgressDialog.show(MyTweetOrAll.this, "");
                    myProgress.show();
                    new Thread(my_trend).start();
                } else if (trend_type.equals("B")) {//招募
                    myProgress = ProgressDialog.show(MyTweetOrAll.this, "");
                    myProgress.show();
                    new Thread(my_trend).start();
                } else if (trend_type.equals("A")) {//我的项目
                    myProgress = ProgressDialog.show(MyTweetOrAll.this, "");
                    myProgress.show();
                    new Thread(prj).start();
                } else if (trend_type.equals("D")) {//参加的活动
                    myProgress = ProgressDialog.show(MyTweetOrAll.this, "");
                    myProgress.show();
                    new Thread(my_act).start();
                } else if (trend_type.equals("bp")) {//我的BP
                    myProgress = ProgressDialog.show(MyTweetOrAll.this, "");
                    myProgress.show();
                    new Thread(tz_bp).start();
                }
                // The header closes right away, while the loader thread keeps running; the
                // progress dialog marks the rest of the load.
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only recruitments and trends page; every other list just closes the footer.
                if (trend_type.equals("C") || trend_type.equals("B")) {

                    // The page size is 20. A page shorter than 20 means the server has no more, so
                    // nothing is requested; nor is it before the first page arrives.
                    if (indexes != null && indexes.size() >= 20) {//有更多
                        try {
                            // Here the reply is taken in onPostExecute instead of waiting with
                            // get(), so this main-thread runnable never blocks.
                            asycn = new Asycn() {
                                @Override
                                protected void onPostExecute(String info) {
                                    super.onPostExecute(info);
                                    try {
                                        if (info != null) {
                                            json = new JSONObject(info);
                                            // Only a reply whose errcode is the success value is
                                            // parsed; any other reply leaves the list unchanged
                                            // and just closes the footer.
                                            if (json.get("errcode").toString().equals("AAAAAAA")) {
                                                Type type = new TypeToken<ArrayList<Index>>() {
                                                }.getType();
                                                Gson gson = new Gson();
                                                ArrayList<Index> indexes1 = gson.fromJson(json.getString("data"), type);
                                                // The new page is added to the end of the list the
                                                // adapter already shows, so notifyDataSetChanged
                                                // adds the new rows without replacing the adapter.
                                                indexes.addAll(indexes1);
                                                searchAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    onLoad();
                                }
                            };
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("user_id", user.getString("user_id", null));
                            jsonObject.put("type", "A");
                            jsonObject.put("since", 0);
                            // The next page is requested by time: with 20 rows shown, end_time is
                            // row 20's create_time.
                            jsonObject.put("end_time", indexes.get(indexes.size() - 1).getCreate_time());
                            jsonObject.put("view_user_id", user.getString("user_id", null));//查看用户id
                            jsonObject.put("trend_type", trend_type);
                            jsonObject.put("size", 20);
                            asycn.request(MyTweetOrAll.this, jsonObject, "trend.get_list");
                            // The reply is handled in onPostExecute, which then closes the footer.
                            asycn.execute("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onLoad();
                        }
                    } else {//没有更多
                        onLoad();
                    }
                } else {
                    onLoad();
                }
            }
        }, 1000);
    }

    /**
     * 删除项目、招募、动态
     */
    public void delete(final int id) {
        // Asks the user to confirm before anything is sent; id is a project id on the project
        // lists and a trend id on the recruitment and trend lists.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("删除")
                .setContentText("你确定要删除？")
                .setCancelText("不,手滑而已")
                .setConfirmText("是的,非删不可!")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        // Cancelling reuses the same dialog, turning it into an error-style notice
                        // with a single OK button that only closes it.
                        sDialog.setTitleText("取消!")
                                .setContentText("饶你一命- -")
                                .setConfirmText("OK")
                                .showCancelButton(false)
                                .setCancelClickListener(null)
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);

                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // A new request object is needed for each delete.
                        asycn = new Asycn();
                        json = new JSONObject();
                        try {
                            // Only project, recruitment and trend lists send a request; on other
                            // lists the dialog still moves to the success state.
                            if (trend_type.equals("A")) {//删除、取消关注项目
                                if (type.equals("A")) {//删除项目
                                    json.put("user_id", user.getString("user_id", null));
                                    json.put("proj_id", id);
                                    asycn.request(MyTweetOrAll.this, json, "proj.remove");
                                    asycn.execute("");
                                } else {//取消关注项目
                                    json.put("user_id", user.getString("user_id", null));
                                    json.put("proj_id", id);
                                    // With type_flow "B", proj.flow removes the follow instead of
                                    // deleting the project.
                                    json.put("type_flow", "B");
                                    asycn.request(MyTweetOrAll.this, json, "proj.flow");
                                    asycn.execute("");
                                }
                                // The row leaves the local list as soon as the request is sent,
                                // without waiting for the server reply.
                                for (int i = 0; i < findlist.size(); i++) {
                                    if (findlist.get(i).getProj_id() == id) {
                                        findlist.remove(i);
                                    }
                                }
                                myAnythingAdapter.notifyDataSetChanged();
                            } else if (trend_type.equals("C") || trend_type.equals("B")) {//删除动态、招募
                                json.put("user_id", user.getString("user_id", null));
                                // For trends and recruitments, id is the trend id.
                                json.put("trend_id", id);//删除动态id
                                asycn.request(MyTweetOrAll.this, json, "trend.remove");
                                asycn.execute("");
                                for (int i = 0; i < indexes.size(); i++) {
                                    if (indexes.get(i).getTrend_id() == id) {
                                        indexes.remove(i);
                                    }
                                }
                                searchAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // If the request body cannot be built, the screen is closed.
                            finish();
                        }
                        // The confirm dialog turns into a success notice after the request is
                        // sent, whatever the server later replies.
                        sDialog.setTitleText("Deleted!")
                                .setContentText("你已经成功的删除了!")
                                .setConfirmText("OK")
                                .showCancelButton(false)
                                .setCancelClickListener(null)
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    }
                }).show();
    }

    /**
     * 动态(招募) 信息
     */
    Runnable my_trend = new Runnable() {

        // Runs on a worker thread started by onCreate or onRefresh and loads the first 20
        // recruitments or trends, filtered by trend_type.
        @Override
        public void run() {

            try {
                asycn = new Asycn();
                JSONObject jsonObject = new JSONObject();
                // The user is both requester and viewed user, so the server lists the user's own
                // posts.
                jsonObject.put("user_id", user.getString("user_id", null));
                jsonObject.put("type", "A");
                jsonObject.put("since", 0);
                jsonObject.put("view_user_id", user.getString("user_id", null));//查看用户id
                jsonObject.put("trend_type", trend_type);
                jsonObject.put("size", 20);
                asycn.request(MyTweetOrAll.this, jsonObject, "trend.get_list");
                // get() blocks this worker thread until the reply string is available, so this
                // runnable must not run on the main thread.
                String info = asycn.execute("").get();
                if (info != null) {
                    json = new JSONObject(info);
                    // On success the parsed list is wrapped and posted with what 2. On an error
                    // code or a null reply only the progress dialog is dismissed, and the list
                    // keeps its old rows.
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        Type type = new TypeToken<ArrayList<Index>>() {
                        }.getType();
                        Gson gson = new Gson();
                        indexes = gson.fromJson(json.getString("data"), type);
                        ArrayList index = new ArrayList();
                        // The list is wrapped as the only element of another list so it can travel
                        // in the Bundle; the handler unwraps it with get(0).
                        index.add(indexes);
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("Index", index);
                        message.what = 2;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        myProgress.dismiss();
                    }
                } else {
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
     * 参加的活动
     */
    Runnable my_act = new Runnable() {
        // Loads the first 20 activities the stored user has joined and posts them with what 4.
        @Override
        public void run() {
            try {
                asycn = new Asycn();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("viewed_user_id", user.getString("user_id", null));//查看用户的id
                // Type "B" asks act.get_list for joined activities; this request names the user
                // only as viewed_user_id.
                jsonObject.put("type", "B");//B 表示查看参加的活动
                jsonObject.put("since", 0);
                jsonObject.put("size", 20);
                asycn.request(MyTweetOrAll.this, jsonObject, "act.get_list");
                String info = asycn.execute("").get();
                if (info != null) {
                    json = new JSONObject(info);
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        Type type = new TypeToken<ArrayList<Act>>() {
                        }.getType();
                        Gson gson = new Gson();
                        acts = gson.fromJson(json.getString("data"), type);
                        ArrayList aAct = new ArrayList();
                        aAct.add(acts);
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("act", aAct);
                        message.what = 4;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        myProgress.dismiss();
                    }
                } else {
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
     * BP列表
     */
    Runnable tz_bp = new Runnable() {

        // Loads the first 20 BPs of the kind in bp_type and posts the raw data string with what 3,
        // so parsing happens in the handler.
        @Override
        public void run() {
            asycn = new Asycn();
            json = new JSONObject();
            try {
                json.put("type", bp_type);
                json.put("user_id", user.getString("user_id", null));
                json.put("viewed_user_id", user.getString("user_id", null));//查看某个用户
                json.put("since", 0);
                json.put("size", 20);
                asycn.request(MyTweetOrAll.this, json, "bp.get_list");
                String info = asycn.execute("").get();
                if (info != null) {
                    // A separate object holds the reply, so the shared json still holds this
                    // request when the reply is checked.
                    JSONObject json1 = new JSONObject(info);
                    if (json1.get("errcode").toString().equals("AAAAAAA")) {
                        Message message = new Message();
                        message.what = 3;
                        Bundle bundle = new Bundle();
                        bundle.putString("mybp", json1.getString("data"));
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        myProgress.dismiss();
                    }
                } else {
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
     * 我的项目信息
     */
    Runnable prj = new Runnable() {
        // Loads the first 20 projects the user created or follows, depending on type, and posts
        // them with what 1.
        @Override
        public void run() {
            try {
                asycn = new Asycn();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", user.getString("user_id", null));
                jsonObject.put("view_user_id", user.getString("user_id", null));
                jsonObject.put("type", type);//B表示感兴趣的项目  A表示创建的项目
                jsonObject.put("since", 0);
                jsonObject.put("size", 20);
                asycn.request(MyTweetOrAll.this, jsonObject, "proj.get_list");
                // Same blocking wait as the other loaders, which is why onCreate and onRefresh
                // start this on a new thread.
                String info = asycn.execute("").get();
                if (info != null) {
                    json = new JSONObject(info);
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        Gson gsons = new Gson();
                        Type types = new TypeToken<ArrayList<Find>>() {
                        }.getType();
                        // findlist is set here on the worker thread and set again in the handler
                        // from the Bundle, both times to the same parsed list.
                        findlist = gsons.fromJson(json.getString("data"), types);
                        ArrayList find = new ArrayList();
                        find.add(findlist);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("prj", find);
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
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

        }
    };


}
