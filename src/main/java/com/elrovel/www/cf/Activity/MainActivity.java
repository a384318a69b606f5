package com.elrovel.www.cf.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elrovel.www.cf.Adapter.Second_IndexUpdateAdapter;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Adapter.NoticeAdapter;
import com.elrovel.www.cf.Entity.ChatMessages;
import com.elrovel.www.cf.Entity.Constants;
import com.elrovel.www.cf.Entity.Index;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.Receiver.SocketOnlineService;
import com.elrovel.www.cf.db.DB_SystemNotice;
import com.elrovel.www.cf.db.DB_UserChat;
import com.elrovel.www.cf.db.DB_UserSendId;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.Tishi;
import com.elrovel.www.cf.view.RoundedImageView;
import com.elrovel.www.cf.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import java.util.List;

import swipemenulistview.SwipeMenu;
import swipemenulistview.SwipeMenuCreator;
import swipemenulistview.SwipeMenuItem;
import swipemenulistview.SwipeMenuListView;

/**
 * 主页面：首页、发现、消息、我 四个标签
 */
public class MainActivity extends BaseActivity {
    TextView title, unread_count, me_name;
    RoundedImageView me_head;
    TextView[] tabs;
    View[] pages;
    /**
     * The titles share index 0 to 3 with tabs and pages, and select(index) reads all three with
     * the same index.
     */
    String[] titles = {"首页", "发现", "消息", "我"};
    private updateNoticeReceiver noticeReceiver;
    /**
     * Both arrays are indexed by the notice type's position in "ABCD", so they must stay in A, B,
     * C, D order. Placeholder rows show NOTICE_NAMES[i], and openMessage picks NOTICE_ACTIONS by
     * "ABCD".indexOf.
     */
    static final String[] NOTICE_NAMES = {"BP通知", "活动通知", "评论通知", "赞通知"};
    static final String[] NOTICE_ACTIONS = {"android.rioan.cf.noticeBp", "android.rioan.cf.noticeActive",
            "android.rioan.cf.noticeComment", "android.rioan.cf.noticeZan"};
    SwipeMenuListView message_listView;
    List<ChatMessages> messageLists = new ArrayList<ChatMessages>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BarTintManager.addbar(this);
        // ImageLoader is a process-wide singleton, so a recreated activity skips configuring it a
        // second time.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .discCache(new UnlimitedDiscCache(StorageUtils.getOwnCacheDirectory(this, "imageloader/Cache")))
                    .build());
        }
        PushManager.getInstance().initialize(getApplicationContext());
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        // commit() writes synchronously, so the token is on disk before the socket service starts.
        user.edit().putString("push_token", PushManager.getInstance().getClientid(this)).commit();
        startService(new Intent(this, SocketOnlineService.class));

        title = (TextView) findViewById(R.id.main_title);
        unread_count = (TextView) findViewById(R.id.unread_count);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_found),
                (TextView) findViewById(R.id.tab_message), (TextView) findViewById(R.id.tab_me)};
        pages = new View[]{findViewById(R.id.page_home), findViewById(R.id.page_found),
                findViewById(R.id.page_message), findViewById(R.id.page_me)};

        // NoticeChatActivity sends this action when it closes, so the message list and unread
        // badge are rebuilt. The receiver is unregistered in onDestroy.
        noticeReceiver = new updateNoticeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elrovel.updateNoticeReceiver");
        registerReceiver(noticeReceiver, filter);
        me_name = (TextView) findViewById(R.id.me_name);
        me_head = (RoundedImageView) findViewById(R.id.me_head);
        // initHome and initMessage must run before showTab, which only switches the visible page.
        // initHome already starts the first fetch through homeSelect("A").
        initHome();
        initMessage();
        showTab(getIntent());
    }

    /**
     * 首页动态
     */
    void initHome() {
        home_list = (XListView) findViewById(R.id.home_list);
        home_tishi = (TextView) findViewById(R.id.home_tishi);
        home_tabs = new TextView[]{(TextView) findViewById(R.id.home_new), (TextView) findViewById(R.id.home_follow)};
        home_list.setDividerHeight(0);
        home_list.setPullLoadEnable(true);
        home_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The refetch starts after 1 s. homeLoad then stops the spinner at once, and the
                // list is replaced later when homeHandler gets what 1.
                homeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(homeList).start();
                        homeLoad();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // 满一页才可能有更多, 从最后一条的时间往后取
                if (homeIndexes.size() >= 20) {
                    // homeMore reads the last item's create_time, so it needs a non-empty list.
                    // The size check guarantees that. For example, 40 items fetch more, while 15
                    // only stop the footer.
                    new Thread(homeMore).start();
                } else {
                    homeLoad();
                }
            }
        });
        home_tabs[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeSelect("A");
            }
        });
        home_tabs[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow tab needs a signed-in user. Without one, only the Tishi prompt is
                // shown.
                if (getSharedPreferences("user", MODE_PRIVATE).getString("user_id", null) == null) {
                    Tishi.tishi(MainActivity.this);
                } else {
                    homeSelect("B");
                }
            }
        });
        home_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one header row, so item i arrives as position i + 1.
                Index index = homeIndexes.get(position - 1);
                // Type D opens without a signed-in user. Every other type needs a user_id.
                if (!index.getTrend_type().equals("D") && getSharedPreferences("user", MODE_PRIVATE).getString("user_id", null) == null) {
                    Tishi.tishi(MainActivity.this);
                } else {
                    homeOpen(index);
                }
            }
        });
        homeSelect("A");
    }

    XListView home_list;
    TextView home_tishi;
    TextView[] home_tabs;
    /**
     * 首页列表: A 最新, B 关注的人的动态
     */
    String homeType;
    ArrayList<Index> homeIndexes = new ArrayList<Index>();
    Second_IndexUpdateAdapter homeAdapter;

    void homeSelect(String type) {
        // homeType is set before the fetch starts. A response still in flight for the old tab is
        // then dropped by homeHandler, because its type no longer matches.
        homeType = type;
        home_tabs[0].setTextColor(type.equals("A") ? Color.rgb(34, 181, 136) : Color.GRAY);
        home_tabs[1].setTextColor(type.equals("B") ? Color.rgb(34, 181, 136) : Color.GRAY);
        homeIndexes.clear();
        if (type.equals("A")) {
            homeAdapter = new Second_IndexUpdateAdapter(this, homeIndexes);
        } else {
            homeAdapter = new Second_IndexUpdateAdapter(this, homeIndexes, "关注");
        }
        home_list.setAdapter(homeAdapter);
        home_tishi.setVisibility(View.GONE);
        new Thread(homeList).start();
    }

    /**
     * 打开一条动态: 项目、活动打开详情, 分享打开所分享的内容, 招募、动态带上列表里的内容打开评论页
     */
    void homeOpen(Index index) {
        Intent intent = new Intent();
        // Type A and D are checked before scence_type, so a shared project or activity still opens
        // its details page. A shared card needs both scence B and type F.
        if (index.getTrend_type().equals("A")) {
            intent.setAction("android.rioan.cf.toprjdetails");
            intent.putExtra("proj_id", index.getRelated1());
        } else if (index.getTrend_type().equals("D")) {
            intent.setAction("android.rioan.cf.actionDetails");
            intent.putExtra("act_id", index.getRelated1());
        } else if ("B".equals(index.getScence_type()) && index.getTrend_type().equals("F")) {//分享的名片
            intent.setAction("android.rioan.cf.toentrepreneur");
            intent.putExtra("user_id", (long) index.getRelated1());
        } else if ("B".equals(index.getScence_type())) {//分享的招募、动态
            intent.setAction("android.rioan.cf.totrendcomt");
            intent.putExtra("message", "message");
            intent.putExtra("trend_id", index.getRelated1());
        } else {
            intent.setAction("android.rioan.cf.totrendcomt");
            intent.putExtra("trend_id", index.getTrend_id());
            // Type C maps to "1"; every other type reaching this branch maps to "2".
            intent.putExtra("type", index.getTrend_type().equals("C") ? "1" : "2");
            intent.putExtra("sign", index.getTrend_content());
            intent.putExtra("user_id", index.getUser_id());
            String demand = null;
            // This joins the roles with commas, so ["a","b","c"] gives "a,b,c". A null or empty
            // array leaves demand null.
            for (int i = 0; index.getDemand_user_role_text() != null && i < index.getDemand_user_role_text().length; i++) {
                demand = i == 0 ? index.getDemand_user_role_text()[i] : demand + "," + index.getDemand_user_role_text()[i];
            }
            intent.putExtra("demand", demand);
            intent.putExtra("related1", index.getRelated1());
            // The logo is sent only when an image exists and there are either exactly two images
            // or related1 > 0.
            if (index.getImg_links() != null && index.getImg_links().length > 0 && (index.getImg_links().length == 2 || index.getRelated1() > 0)) {
                intent.putExtra("prj_logo", index.getImg_links()[0]);
            }
            intent.putExtra("is_praised", index.isIs_praised());
            intent.putExtra("name", index.getNick_name());
            intent.putExtra("time", index.getCreate_time());
            intent.putExtra("user_image", index.getUser_image() == null ? "" : index.getUser_image());
            intent.putExtra("comt_count", index.getComt_count());
            intent.putExtra("praise_count", index.getPraise_count());
            intent.putExtra("area", index.getPosition());
        }
        startActivity(intent);
    }

    /**
     * Every response ends here, including failed or discarded ones, so neither spinner stays
     * running.
     */
    private void homeLoad() {
        home_list.stopRefresh();
        home_list.stopLoadMore();
        home_list.setRefreshTime("刚刚");
    }

    /**
     * what 1: 第一页, 换掉列表; what 2: 下一页, 接在后面. 没取到或切换过标签后到的结果不用
     */
    Handler homeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // "type" is always set by homeFetch. "data" is missing when the request failed or
            // errcode was not the success code.
            if (bundle.getString("data") != null && bundle.getString("type").equals(homeType)) {
                ArrayList<Index> indexes = new Gson().fromJson(bundle.getString("data"), new TypeToken<ArrayList<Index>>() {
                }.getType());
                if (msg.what == 1) {
                    homeIndexes.clear();
                    // The empty hint is decided only by the first page. An empty next page just
                    // appends nothing.
                    if (indexes.size() == 0) {
                        home_tishi.setText(homeType.equals("A") ? "还没有动态" : "你关注的人还没有动态");
                    }
                    home_tishi.setVisibility(indexes.size() == 0 ? View.VISIBLE : View.GONE);
                }
                homeIndexes.addAll(indexes);
                homeAdapter.notifyDataSetChanged();
            }
            homeLoad();
        }
    };

    Runnable homeList = new Runnable() {
        @Override
        public void run() {
            homeFetch(1, null);
        }
    };

    Runnable homeMore = new Runnable() {
        @Override
        public void run() {
            homeFetch(2, homeIndexes.get(homeIndexes.size() - 1).getCreate_time());
        }
    };

    /**
     * 在工作线程里取一页trend.get_list, 交给homeHandler
     */
    void homeFetch(int what, String end_time) {
        // The type is read once, so the request body and the tag on the reply always agree even if
        // the tab changes meanwhile.
        String type = homeType;
        Message message = new Message();
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        try {
            Asycn asycn = new Asycn();
            JSONObject jsonObject = new JSONObject();
            // When the user is signed out, user_id is null. JSONObject.put with a null value drops
            // the key, and the first page's null end_time is dropped the same way.
            jsonObject.put("user_id", getSharedPreferences("user", MODE_PRIVATE).getString("user_id", null));
            jsonObject.put("type", type);
            jsonObject.put("since", 0);
            jsonObject.put("end_time", end_time);
            // The page size of 20 matches the 20 threshold checked in onLoadMore.
            jsonObject.put("size", 20);
            asycn.request(this, jsonObject, "trend.get_list");
            // get() blocks until the reply arrives, which is why homeFetch runs on its own thread.
            String info = asycn.execute("").get();
            JSONObject json = info == null ? null : new JSONObject(info);
            if (json != null && json.getString("errcode").equals("AAAAAAA")) {
                bundle.putString("data", json.getString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // The message is sent even after an exception, so homeLoad still runs and stops the
        // spinners.
        message.setData(bundle);
        homeHandler.sendMessage(message);
    }

    /**
     * 消息列表
     */
    void initMessage() {
        message_listView = (SwipeMenuListView) findViewById(R.id.message_listView);
        message_listView.setDividerHeight(0);
        message_listView.setPullRefreshEnable(false);
        message_listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // The width is 90 dp converted to pixels, so a density of 2.0 gives 180 px.
                deleteItem.setWidth((int) (90 * getResources().getDisplayMetrics().density));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        });
        // 删除会话
        message_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only chat rows (E) are deleted; swiping an A to D row does nothing. The menu
                // position indexes messageLists directly, with no header offset.
                if ("E".equals(messageLists.get(position).getNotice_type())) {
                    String user_id = getSharedPreferences("user", MODE_PRIVATE).getString("user_id", null);
                    String send_user_id = "" + messageLists.get(position).getSend_user_id();
                    // Removing the sender entry as well keeps loadMessage from listing the
                    // conversation again. The badge is then recomputed.
                    new DB_UserChat(MainActivity.this).DeleteLocalNotice(user_id, send_user_id);
                    new DB_UserSendId(MainActivity.this).DeleteLocalNotice(user_id, send_user_id);
                    loadMessage();
                    updateUnRead();
                }
            }
        });
        message_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row shifts positions by one here as well.
                openMessage(messageLists.get(position - 1));
            }
        });
        findViewById(R.id.message_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NoticeSearchActivity.class));
            }
        });
        findViewById(R.id.message_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSharedPreferences("user", MODE_PRIVATE).getString("user_id", null) == null) {
                    // The "messagelist" extra lets showTab reopen the message tab after login.
                    startActivity(new Intent("android.rioan.cf.tologin").putExtra("messagelist", "messagelist"));
                } else {
                    startActivity(new Intent("android.rioan.cf.noticeContact"));
                }
            }
        });
        loadMessage();
    }

    /**
     * A-D各一行(最新的一条和未读数, 没有时是占位行), 每个会话一行; 未读总数记入Constants.tagUnReadCounts
     */
    void loadMessage() {
        // A new list replaces the old one, so the adapter is rebuilt at the end. The click
        // handlers read the field and see the new list.
        messageLists = new ArrayList<ChatMessages>();
        int unRead = 0;
        String user_id = getSharedPreferences("user", MODE_PRIVATE).getString("user_id", null);
        // When signed out, the list is empty and the unread total is 0.
        if (user_id != null) {
            DB_SystemNotice db_systemNotice = new DB_SystemNotice(this);
            for (int i = 0; i < 4; i++) {
                String notice_type = "ABCD".substring(i, i + 1);
                List<ChatMessages> notices = db_systemNotice.FindOneNotice(notice_type, user_id);
                ChatMessages notice;
                if (notices.size() > 0) {
                    notice = notices.get(0);
                    notice.setUnReadCounts(db_systemNotice.FindIsUnRead(notice_type, user_id));
                } else {
                    notice = new ChatMessages();
                    // A placeholder gets a "K" suffix, such as "AK". openMessage uses only the
                    // first letter, so it still opens the A notice page.
                    notice.setNotice_type(notice_type + "K");
                    notice.setNotice_content(NOTICE_NAMES[i]);
                    notice.setCreate_time("");
                }
                unRead += notice.getUnReadCounts();
                messageLists.add(notice);
            }
            DB_UserChat db_userChat = new DB_UserChat(this);
            // This gives one row per E-type sender. A sender with no stored chats gets no row.
            for (ChatMessages sender : new DB_UserSendId(this).QueryAll(user_id, "E")) {
                List<ChatMessages> chats = db_userChat.FindOneKindNoticeDistinct(user_id, "" + sender.getSend_user_id());
                if (chats.size() > 0) {
                    chats.get(0).setUnReadCounts(db_userChat.FindIsUnRead(user_id, "" + sender.getSend_user_id()));
                    unRead += chats.get(0).getUnReadCounts();
                    messageLists.add(chats.get(0));
                }
            }
        }
        // This only stores the total. Callers must call updateUnRead to show it on the badge.
        Constants.tagUnReadCounts = unRead;
        message_listView.setAdapter(new NoticeAdapter(this, messageLists));
    }

    /**
     * 打开通知(并标为已读)或会话
     */
    void openMessage(ChatMessages notice) {
        String user_id = getSharedPreferences("user", MODE_PRIVATE).getString("user_id", null);
        // Only the first letter is used, so placeholder types like "AK" map back to "A".
        String notice_type = notice.getNotice_type().substring(0, 1);
        Intent intent = new Intent();
        intent.putExtra("notice_type", notice_type);
        if (notice_type.equals("E")) {
            String send_user_id = "" + notice.getSend_user_id();
            List<ChatMessages> senders = new DB_UserSendId(this).FindBySendId(user_id, send_user_id);
            if (senders.size() > 0 && !TextUtils.isEmpty(senders.get(0).getSend_nick_name())) {
                // NoticeChatActivity reads this static name for its title in onCreate, so it must
                // be set before startActivity. With no nickname, the sender id is shown.
                Constants.user_chat_name = senders.get(0).getSend_nick_name();
            } else {
                Constants.user_chat_name = send_user_id;
            }
            intent.setAction("android.rioan.cf.noticeChat");
            // recv_user_id is the signed-in user and send_user_id is the other party.
            intent.putExtra("recv_user_id", user_id);
            intent.putExtra("send_user_id", send_user_id);
        } else {
            DB_SystemNotice db_systemNotice = new DB_SystemNotice(this);
            // All unread notices of this type are marked read before the page opens. The list
            // badge only changes when loadMessage runs again.
            for (ChatMessages unRead : db_systemNotice.FindUnReadNotice(notice_type, user_id)) {
                db_systemNotice.UpdateOneNotice(user_id, "" + unRead.getNet_notice_id());
            }
            // notice_type must be one of A to D here; any other letter gives index -1.
            intent.setAction(NOTICE_ACTIONS["ABCD".indexOf(notice_type)]);
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        // This runs on every return, so a login or logout elsewhere shows up here. When user_image
        // is empty, the current head image is left as it is.
        if (user.getString("user_id", null) != null) {
            me_name.setText(user.getString("nick_name", ""));
            if (user.getString("user_image", "").length() > 0) {
                ImageLoader.getInstance().displayImage(user.getString("user_image", ""), me_head);
            }
        } else {
            me_name.setText("登录/注册");
            me_head.setImageResource(R.drawable.default_portrait);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls see this intent rather than the one that created
        // the activity.
        setIntent(intent);
        showTab(intent);
    }

    /**
     * 从消息页登录或注册回来时打开消息页，分享后回到首页
     */
    private void showTab(Intent intent) {
        if ("messagelist".equals(intent.getStringExtra("messagelist"))) {
            select(2);
        } else {
            select(0);
        }
    }

    /**
     * This click handler is shared by the tabs, the discover entries and the "me" items. Any id
     * not listed goes to me(), which ignores ids it does not know.
     */
    public void go(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                select(0);
                break;
            case R.id.tab_found:
                select(1);
                break;
            case R.id.tab_message:
                select(2);
                break;
            case R.id.tab_me:
                select(3);
                break;
            case R.id.found_prj:
                search("prj");
                break;
            case R.id.found_tzr:
                search("tzr");
                break;
            case R.id.found_cyz:
                search("cyz");
                break;
            case R.id.found_act:
                search("act");
                break;
            case R.id.found_zm:
                search("zm");
                break;
            case R.id.found_hot:
                startActivity(new Intent(this, HotComt.class));
                break;
            default:
                me(v.getId());
                break;
        }
    }

    void search(String type) {
        Intent intent = new Intent(this, FoundSearch.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * "我"页面的各项，未登录时先登录
     */
    void me(int id) {
        // The login check comes before the switch, so when signed out any id, known or not, opens
        // login.
        if (getSharedPreferences("user", MODE_PRIVATE).getString("user_id", null) == null) {
            Intent intent = new Intent("android.rioan.cf.tologin");
            startActivity(intent);
            return;
        }
        Intent intent = new Intent();
        switch (id) {
            case R.id.me_user:
                SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
                intent.setClass(this, Register2.class);
                for (String key : new String[]{"user_role", "pioneer_state", "investment_state", "investment_area", "service_support", "touzi_jibe"}) {
                    // Each value is passed on as the stored string, with "[]" when the key is
                    // missing.
                    intent.putExtra(key, config.getString(key, "[]"));
                }
                break;
            case R.id.me_prj:
                intent.setClass(this, MyTweetOrAll.class).putExtra("type", "A");
                break;
            case R.id.me_prj_follow:
                intent.setClass(this, MyTweetOrAll.class).putExtra("type", "A").putExtra("prj_type", "prj_type");
                break;
            case R.id.me_recruit:
                intent.setClass(this, MyTweetOrAll.class).putExtra("type", "B");
                break;
            case R.id.me_tweet:
                intent.setClass(this, MyTweetOrAll.class).putExtra("type", "C");
                break;
            case R.id.me_act:
                intent.setClass(this, MyTweetOrAll.class).putExtra("type", "D");
                break;
            case R.id.me_bp:
                // An investor's BPs are those sent to them or favourited; an entrepreneur writes their own.
                if ("2".equals(getSharedPreferences("user", MODE_PRIVATE).getString("user_type", null))) {
                    intent.setClass(this, MyTweetOrAll.class).putExtra("type", "bp");
                } else {
                    intent.setClass(this, MyBp.class);
                }
                break;
            case R.id.me_fans:
                // Here type is an int (1 fans, 2 attention), unlike the string types above.
                intent.setClass(this, FansOrAttention.class).putExtra("type", 1);
                break;
            case R.id.me_attention:
                intent.setClass(this, FansOrAttention.class).putExtra("type", 2);
                break;
            case R.id.me_set:
                intent.setClass(this, Set.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    void select(int index) {
        // pages, tabs and titles must all have the same length.
        for (int i = 0; i < pages.length; i++) {
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            tabs[i].setTextColor(i == index ? Color.rgb(34, 181, 136) : Color.GRAY);
        }
        title.setText(titles[index]);
    }

    /**
     * 未读消息数
     */
    void updateUnRead() {
        unread_count.setText(Constants.tagUnReadCounts + "");
        // The count text is always set, but it is hidden at 0.
        unread_count.setVisibility(Constants.tagUnReadCounts > 0 ? View.VISIBLE : View.GONE);
    }

    private class updateNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered this way runs on the main thread, so it can touch the list
            // views directly.
            loadMessage();
            updateUnRead();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(noticeReceiver);
    }
}
