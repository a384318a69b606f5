/*
 * Builds the notice screen's row list from the local notice database: one entry for each category
 * A to D (a placeholder when the category is empty), then the newest message of each distinct
 * type-E chat conversation, each stamped with its unread count. onCreate sets up the swipe list,
 * then calls initLocalViews to fill noticeLists and initEvents to attach the handlers. Every
 * handler reads noticeLists by position. Row taps and the swipe "Open" item pick a target screen
 * by notice_type, and the swipe delete item removes database records. A row tap also marks that
 * row's unread records read and posts message 2 to mHandler, which starts a background request to
 * the server through Asycn.
 */
package com.elrovel.www.cf.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elrovel.www.cf.Adapter.NoticeAdapter;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.db.DB_Notice;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import swipemenulistview.SwipeMenu;
import swipemenulistview.SwipeMenuCreator;
import swipemenulistview.SwipeMenuItem;
import swipemenulistview.SwipeMenuListView;

/**
 * Activity that receives the XListView refresh and load-more callbacks; noticeLists is the one
 * model its click, menu and database code share.
 */
public class NoticeMainActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Adapter whose notifyDataSetChanged is called right after a row tap resets that row's count.
     */
    NoticeAdapter myNoticeAdapter ;
    private Intent intent;
    /**
     * Row model: indexes 0 to 3 always hold the A, B, C and D entries (stored or placeholder),
     * indexes from 4 hold one entry per chat conversation, and every map gets a "count" key with
     * its unread total.
     */
    List<HashMap<String, Object>> noticeLists = new ArrayList<HashMap<String,Object>>();
    private SwipeMenuListView listView;
    private List<ApplicationInfo> mAppList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        BarTintManager.addbar(this);
        setContentView(R.layout.message);
        listView  = (SwipeMenuListView) findViewById(R.id.notice_listView);
        //不显示listview的显示分界线
        listView.setDividerHeight(0);
        // Turns on pull-to-load and registers this activity for the onRefresh and onLoadMore
        // callbacks.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // The handlers below declare their own local Intent, which hides this field inside them.
        intent = getIntent();
        // Runs before initEvents, so noticeLists is filled by the time any handler can read it.
        initLocalViews();
        initEvents();
    }


    /**
     * FindOneNotice(type) returns a list of record maps, and only its first element becomes a
     * category row; every category takes either that record or a placeholder, so exactly four
     * entries exist before chats are added.
     */
    private void  initLocalViews() {
        DB_Notice db_notice = new DB_Notice(this);
        // With stored A notices, the first one fills slot 0; otherwise a placeholder of type "AK"
        // takes slot 0, with a fixed image, read flag true and fixed ids.
        if(db_notice.FindOneNotice("A").size() > 0){
            noticeLists.add(db_notice.FindOneNotice("A").get(0));
        }else if(db_notice.FindOneNotice("A").size() == 0){
            String notice_url = "http://img.notice-media.example/image/20150423/portrait_project.png";
            HashMap<String, Object> notice = new HashMap<String, Object>();
            notice.put("notice_type","AK");
            // The placeholder ids are needed by the unread-count loop below, which calls
            // toString() on both ids of every entry.
            notice.put("recv_user_id","1111");
            notice.put("Is_Read",true);
            notice.put("send_user_id",200018);
            notice.put("notice_url",notice_url);
            noticeLists.add(notice);
        }
        // Same choice for category B in slot 1, with placeholder type "BK".
        if(db_notice.FindOneNotice("B").size() > 0){
            noticeLists.add(db_notice.FindOneNotice("B").get(0));
        }else if(db_notice.FindOneNotice("B").size() == 0){
            String notice_url = "http://img.notice-media.example/image/20150423/portait_activity.png";
            HashMap<String, Object> notice = new HashMap<String, Object>();
            notice.put("notice_type","BK");
            notice.put("notice_url",notice_url);
            notice.put("recv_user_id","1111");
            notice.put("Is_Read",true);
            notice.put("send_user_id",200018);
            notice.put("notice_url",notice_url);
            noticeLists.add(notice);
        }
        // Same choice for category C in slot 2, with placeholder type "CK".
        if(db_notice.FindOneNotice("C").size() > 0){
            noticeLists.add(db_notice.FindOneNotice("C").get(0));
        }else if(db_notice.FindOneNotice("C").size() == 0){
            String notice_url = "http://img.notice-media.example/image/20150423/portrait_comment.png";
            HashMap<String, Object> notice = new HashMap<String, Object>();
            notice.put("notice_type","CK");
            notice.put("notice_url",notice_url);
            notice.put("recv_user_id","1111");
            notice.put("Is_Read",true);
            notice.put("send_user_id",200018);
            noticeLists.add(notice);
        }
        // Same choice for category D in slot 3; after this the list holds exactly four entries,
        // which the chat step relies on.
        if(db_notice.FindOneNotice("D").size() > 0){
            noticeLists.add(db_notice.FindOneNotice("D").get(0));
        }else if(db_notice.FindOneNotice("D").size() == 0){
            String notice_url = "http://img.notice-media.example/image/20150423/portrait_praise.png";
            HashMap<String, Object> notice = new HashMap<String, Object>();
            notice.put("notice_type","DK");
            notice.put("notice_url",notice_url);
            notice.put("recv_user_id","1111");
            notice.put("Is_Read",true);
            notice.put("send_user_id",200018);
            noticeLists.add(notice);
        }
        // For each stored E record, FindById loads every message of that record's (recv_user_id,
        // send_user_id) pair, and the last element is taken as the conversation's newest message.
        if(db_notice.FindOneNotice("E").size() > 0){
            List<HashMap<String, Object>> allNotices = new ArrayList<HashMap<String, Object>>();
            List<HashMap<String, Object>> OneChatLists = new ArrayList<HashMap<String, Object>>();
            List<HashMap<String, Object>> chatLists = db_notice.FindOneNotice("E");
            for (int i = 0; i < chatLists.size(); i++) {
                // recv_user_id must be stored as a String and send_user_id as an Integer, or these
                // casts throw ClassCastException; a null value becomes the text "null", which is
                // not empty.
                String recv_user_id = ""+(String) chatLists.get(i).get("recv_user_id");
                String send_user_id = ""+(Integer) chatLists.get(i).get("send_user_id");
                if (!TextUtils.isEmpty(recv_user_id) && !TextUtils.isEmpty(send_user_id)) {
                    // When either id is empty the lookup is skipped and OneChatLists keeps the
                    // previous record's result, which the duplicate check below then finds already
                    // present.
                    OneChatLists.clear();
                    OneChatLists = db_notice.FindById("E", recv_user_id, send_user_id);
                }
                if(OneChatLists.size() > 0){
                    // For the first conversation found, the list still has four entries, so its
                    // newest message goes straight to index 4; the loop below then matches it
                    // against itself and does not add it again.
                    if(noticeLists.size() == 4){
                        noticeLists.add(OneChatLists.get(OneChatLists.size() - 1));
                    }
                    // The comparison starts at index 4 so that only chat entries are checked,
                    // never the four fixed slots; the newest message is added once, when no
                    // entry matches it.
                    boolean isHave = false;
                    for (int j = 4; j < noticeLists.size(); j++) {
                        // Several E records of the same pair yield the same newest message, so
                        // they collapse into one row; e.g. records for pairs (1111,5), (1111,5),
                        // (1111,7) give rows at index 4 and 5.
                        if(compareMapByKeySet(noticeLists.get(j),OneChatLists.get(OneChatLists.size() - 1))){
                            isHave = true;
                        }
                    }
                    if(!isHave){
                        noticeLists.add(OneChatLists.get(OneChatLists.size() - 1));
                    }
                }
            }
        }
        /**
         * 过滤一下拿到count函数
         */
        for ( int j = 0 ; j < noticeLists.size(); j ++) {
            // Findread counts the unread records of each entry's id pair and stores the result
            // under "count"; each entry must have both ids, or toString() throws
            // NullPointerException.
            int unreadCount = db_notice.Findread(noticeLists.get(j).get("recv_user_id").toString(), noticeLists.get(j).get("send_user_id").toString());
            Log.i("iiii", "iiiii" + unreadCount );
            noticeLists.get(j).put("count", unreadCount);
        }
        if(noticeLists != null){
        }
    }

    /**
     * 线程回调 用来更新系统消息的
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Handler built without a Looper binds to the thread that creates it, which is the
            // main thread here because activity fields are initialized there.
            switch (msg.what) {
                case 1:
                    if (noticeLists == null) {
                    } else {
                    }
                    break;
                // Message 2 is posted once for each record a row tap marks read, so three unread
                // records start three sync threads.
                case 2:
                    updateNoticeStateToService();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Attaches the swipe-menu creator, the menu-click, swipe, long-click and click listeners to
     * the list view.
     */
    private void initEvents() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("Open");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu position is used directly as the noticeLists index, unlike onItemClick,
                // which subtracts one.
                switch (index) {
                    case 0://第一个菜单项：打开
                        String notice_type = (String)noticeLists.get(position).get("notice_type");
                        Intent intent = new Intent();
                        // Only the exact letters A to E open a screen here; placeholder types such
                        // as "AK" match no branch, so Open starts nothing on a placeholder row.
                        if(notice_type.equals("A")){
                            intent.setAction("android.rioan.cf.noticeBp");
                            intent.putExtra("notice_type",notice_type);
                            startActivity(intent);
                        }else if(notice_type.equals("B")){
                            intent.setAction("android.rioan.cf.noticeActive");
                            intent.putExtra("notice_type",notice_type);
                            startActivity(intent);
                        }else if(notice_type.equals("C")){
                            intent.setAction("android.rioan.cf.noticeComment");
                            intent.putExtra("notice_type",notice_type);
                            startActivity(intent);
                        }else if(notice_type.equals("D")){
                            intent.setAction("android.rioan.cf.noticeZan");
                            intent.putExtra("notice_type",notice_type);
                            startActivity(intent);
                        }else if(notice_type.equals("E")){
                            intent.setAction("android.rioan.cf.noticeChat");
                            intent.putExtra("notice_type",notice_type);
                            // These extras are cast to String, so a value stored under another
                            // type throws ClassCastException; a missing key yields a null extra.
                            intent.putExtra("user_id",(String)noticeLists.get(position).get("user_id"));
                            intent.putExtra("recv_user_id",(String)noticeLists.get(position).get("recv_user_id"));
                            intent.putExtra("chat_type",(String)noticeLists.get(position).get("chat_type"));
                            intent.putExtra("chat_content",(String)noticeLists.get(position).get("chat_content"));
                            startActivity(intent);
                        }
                        break;
                    case 1://第二个菜单项：删除
                        Log.i("noticeListsPosition)", position + "");

                        /**
                         * 从数据库删除消息
                         */
                        String net_notice_id  = ""+(String)noticeLists.get(position).get("net_notice_id");
                        String recv_user_id   = ""+(String)noticeLists.get(position).get("recv_user_id");
                        // is_self "yes" marks a local record, which is deleted by recv_user_id;
                        // any other record is deleted by net_notice_id, and a missing id reaches
                        // the database as the text "null".
                        String is_self        =  (String)noticeLists.get(position).get("is_self");
                        DB_Notice db_notice   = new DB_Notice(NoticeMainActivity.this);
                        int id;
                        if("yes".equals(is_self)){
                            id = db_notice.DeleteLocalNotice(recv_user_id);
                        }else{
                            id = db_notice.DeleteOneNotice(net_notice_id);
                        }
                        // The toast shows both ids and the value returned by whichever delete call
                        // ran.
                        Toast.makeText(getApplicationContext(),"delete id is "+net_notice_id+"and recv_user_id is"+recv_user_id+"  "+id,Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });

        // set SwipeListener 这里暂且不实现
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

        // 长按监听
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returning false leaves the long press unconsumed, so the list view can still
                // deliver the item click when the press ends.
                Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        // 点击监听
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Toast.makeText(getApplicationContext(), position + " item click", Toast.LENGTH_SHORT).show();

                /**
                 * 把点击的消息数设置为0 重新赋值
                 *
                 */
                noticeLists.get(position - 1).put("count", 0);
                myNoticeAdapter.notifyDataSetChanged();
                String notice_type = (String)noticeLists.get(position-1).get("notice_type");
                Intent intent = new Intent();
                // Unlike the swipe Open item, a tap treats a placeholder type such as "AK" like
                // its letter and opens the same screen.
                if(notice_type.equals("A") || notice_type.equals("AK")){
                    intent.setAction("android.rioan.cf.noticeBp");
                    intent.putExtra("notice_type",notice_type);
                    startActivity(intent);
                }else if(notice_type.equals("B") || notice_type.equals("BK") ){
                    intent.setAction("android.rioan.cf.noticeActive");
                    intent.putExtra("notice_type",notice_type);
                    startActivity(intent);
                }else if(notice_type.equals("C") || notice_type.equals("CK")){
                    intent.setAction("android.rioan.cf.noticeComment");
                    intent.putExtra("notice_type",notice_type);
                    startActivity(intent);
                }else if(notice_type.equals("D") || notice_type.equals("DK")){
                    intent.setAction("android.rioan.cf.noticeZan");
                    intent.putExtra("notice_type",notice_type);
                    startActivity(intent);
                }else if(notice_type.equals("E")){
                    intent.setAction("android.rioan.cf.noticeChat");
                    intent.putExtra("notice_type",notice_type);
                    // Concatenating with "" turns both ids into text, so the Integer send_user_id
                    // is passed as a String extra.
                    intent.putExtra("recv_user_id",""+noticeLists.get(position-1).get("recv_user_id"));
                    intent.putExtra("send_user_id",""+noticeLists.get(position-1).get("send_user_id"));
                    startActivity(intent);
                }
                List<HashMap<String, Object>> allNotices = new ArrayList<HashMap<String, Object>>();
                String recv_user_id  = ""+(String)noticeLists.get(position - 1 ).get("recv_user_id");
                String send_user_id  = ""+(Integer)noticeLists.get(position - 1 ).get("send_user_id");
                DB_Notice db_notice  = new DB_Notice(NoticeMainActivity.this);
                // Loads every record of this row's type and id pair; each unread record is marked
                // read by net_notice_id and posts one sync message, e.g. two unread records give
                // two updates and two messages.
                List<HashMap<String, Object>> oneNotices  = db_notice.FindById(notice_type, recv_user_id, send_user_id);
                for (int i = 0; i < oneNotices.size(); i ++) {
                    String net_notice_id = (String)oneNotices.get(i).get("net_notice_id");
                    // Is_Read must be a non-null Boolean, because unboxing null in the test below
                    // throws NullPointerException.
                    Boolean is_read  = (Boolean) oneNotices.get(i).get("Is_Read");
                    if(!is_read ){
                        int number = db_notice.UpdateOneNotice(net_notice_id);
                        Log.i("number", ""+number);
                        Log.i("is_read", ""+is_read);
                        Log.i("net_notice_id", ""+net_notice_id);
                        // A fresh Message with what 2 is queued to mHandler, which handles it on
                        // the main thread and then starts the sync thread.
                        Message msg = new Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    public void go(View view){

    }

    private int dp2px(int dp) {
        // applyDimension multiplies dp by the display density and the cast drops the fraction,
        // e.g. 90 dp at 1.5 gives 135 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


    /**
     * 向服务器同步消息状态
     *
     */
    private void updateNoticeStateToService() {

        // The request runs on a new worker thread, so the blocking wait below does not hold the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Asycn asycn = new Asycn();
                JSONObject jsonObject = new JSONObject();
                SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
                try {
                    // Request body: type "B", the stored user id (0 when absent), the stored
                    // session (null when absent), sent to the method "user.chat_list".
                    jsonObject.put("type", "B");
                    jsonObject.put("user_id", user.getInt("user_id", 0));
                    jsonObject.put("user_session", user.getString("user_session", null));
                    asycn.request(NoticeMainActivity.this, jsonObject, "user.chat_list");

                    // get() waits on this worker thread until the reply text is available.
                    String result = asycn.execute("").get();//返回的json
                    Log.i("noticeResult", result.toString());
                    if (result != null) {
                        JSONObject json = new JSONObject(result);
                        // getJSONArray throws JSONException when "data" is missing or not an
                        // array, and that lands in the catch below.
                        JSONArray notices = json.getJSONArray("data");
                        // The reply goes on only when its errcode equals this fixed code.
                        if (json.get("errcode").equals("AAAAAAA")) {
                            if (!"".equals(notices)) {
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, network, JSON or cast, is printed here and ends the thread; the
                    // screen is not told.
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * 插入单个的系统消息
     */
    private void insertOneUserChat(int position){
        // Reads the row at position - 1, the same one-off indexing as onItemClick; the
        // ContentValues it fills stays local to this method.
        ContentValues notice = new ContentValues();
        notice.put( "user_name", (String)noticeLists.get(position - 1 ).get("notice_type"));
        notice.put( "recv_user_id", (Integer) noticeLists.get(position-1).get("notice_type"));
        notice.put( "notice_type", (String) noticeLists.get(position-1).get("notice_type"));
        notice.put( "chat_type", (String) noticeLists.get(position-1).get("notice_type"));
        notice.put( "notice_content", (String) noticeLists.get(position-1).get("notice_type"));
        notice.put( "notice_url", (String) noticeLists.get(position-1).get("notice_type"));
        notice.put( "send_user_id", (Integer) noticeLists.get(position-1).get("notice_type"));
        notice.put( "send_nick_name",(String) noticeLists.get(position-1).get("notice_type"));
        notice.put( "send_user_image", (String) noticeLists.get(position-1).get("notice_type"));
        notice.put("related1", (String) noticeLists.get(position-1).get("notice_type"));
        notice.put( "related2", (String) noticeLists.get(position-1).get("notice_type"));
        notice.put("related3", (String) noticeLists.get(position-1).get("notice_type"));
        notice.put("related4", (String) noticeLists.get(position-1).get("notice_type"));
        notice.put("related5", (String) noticeLists.get(position-1).get("notice_type"));
        notice.put("related6", (String) noticeLists.get(position-1).get("notice_type"));
        notice.put( "Is_Receive", (Boolean) noticeLists.get(position-1).get("notice_type"));

        notice.put( "Is_Read", (Boolean) noticeLists.get(position-1).get("notice_type"));
        notice.put( "Is_Pushed",(Boolean) noticeLists.get(position-1).get("notice_type"));
        notice.put("create_time", (String) noticeLists.get(position-1).get("notice_type"));
        notice.put("trend_type", (String) noticeLists.get(position-1).get("notice_type"));
        notice.put("net_notice_id",(Integer) noticeLists.get(position-1).get("notice_type"));
        notice.put("is_self",(String) noticeLists.get(position-1).get("notice_type"));
    }

    /**
     * 判断两条消息是否相同
     * @param map1 消息 1
     * @param map2 消息 2
     */
    public static boolean compareMapByKeySet(HashMap<String, Object> map1, HashMap<String, Object> map2) {
        // Equal sizes, plus every key of map1 found in map2 with an equal value, means both maps
        // hold the same keys and values; e.g. {a=1,b=2} against {a=1,b=3} returns false at b.
        if (map1.size() == map2.size()) {
            boolean matched = false;
            for (String key: map1.keySet()){
                if (map2.containsKey(key)) {
                    Object tmp1 = map1.get(key);
                    Object tmp2 = map2.get(key);
                    if(tmp1 != null &&tmp1 != null ){
                        if (tmp1.equals(tmp2)) {
                            matched = true;
                        } else {
                            return false;
                        }
                    }else if(tmp1 == null && tmp2 == null){
                        // A key that maps to null in both maps counts as a match; null on one side
                        // only returns false.
                        matched = true;
                    }else{
                        return false;
                    }
                } else {
                    return false;
                }
            }
            // matched becomes true only after at least one key has matched, so two empty maps return
            // false.
            return matched;
        }
        // Maps of different sizes can never match, so they return false before any key is checked.
        return false;
    }



}
