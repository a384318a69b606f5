/*
 * Lists notices of one type, given by the intent extra notice_type, for the user id kept in the
 * "user" preferences. onCreate starts a thread that loads them through DB_SystemNotice and posts
 * message 1 to mHandler, which sets the adapter on the thread that created the handler. A
 * pull-down refresh reloads 1.5 seconds later and posts message 2. The adapter sorts its rows by
 * create_time, shows a date only where rows are far apart in local_time, and opens a project or
 * trend screen on tap. Leaving by go() or Back sends the com.elrovel.updateNoticeReceiver
 * broadcast first.
 */
package com.elrovel.www.cf.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Entity.ChatMessages;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.db.DB_SystemNotice;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.DateUtils;
import com.elrovel.www.cf.view.RoundedImageView;
import com.elrovel.www.cf.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoticeZanActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView zan_listView;
    private Intent intent;
    NoticeZanAdapter myNoticeZanAdapter;
    /**
     * Row count for the next refresh: 5 on the first, then 10, 15 and so on, because onRefresh
     * adds 5 after each query.
     */
    private int lineSize = 5;
    /**
     * Start offset passed with lineSize to getAllNoticeItems; it stays 0, so every refresh asks
     * again from the first row.
     */
    private static final int currentLocation = 0;
    SharedPreferences user;
    /**
     * The adapter keeps this same list object, so clearing it here also empties the rows on
     * screen.
     */
    List<ChatMessages> noticeLists = new ArrayList<>(); //保存留言记录的List
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notice_zan);
        BarTintManager.addbar(this);
        zan_listView = (XListView) findViewById(R.id.notice_zan_listView);
        zan_listView.setDividerHeight(0);
        // Only pull-down refresh is on; onLoadMore below only stops the indicators.
        zan_listView.setPullLoadEnable(false);
        zan_listView.setPullRefreshEnable(true);
        zan_listView.setXListViewListener(this);
        intent = getIntent();
        user = getSharedPreferences("user", Context.MODE_PRIVATE);
        //查询该Notice
        new Thread(new Runnable() {
            @Override
            public void run() {
                String notice_type = intent.getStringExtra("notice_type");
                // Without a notice_type extra nothing is queried and no message is sent, so the
                // list stays empty.
                if(notice_type!=null){
                    DB_SystemNotice db_notice = new DB_SystemNotice(NoticeZanActivity.this);
                    noticeLists = db_notice.FindOneNotice(notice_type,user.getString("user_id",null));
                    Message msg = new Message();
                    msg.what = 1;
                    // The list is built off the main thread; all view work waits for message 1 in
                    // mHandler.
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
        initEvents();
    }

    private void initEvents(){


    }
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch the
     * list view. Message 1 is the first load, message 2 a finished refresh.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // On an empty first load no adapter is set, so myNoticeZanAdapter stays null
                    // until a refresh returns rows.
                    if(noticeLists.size()>0){
                        myNoticeZanAdapter = new NoticeZanAdapter(NoticeZanActivity.this, noticeLists);
                        zan_listView.setAdapter(myNoticeZanAdapter);
                        // Selecting position getCount() scrolls to the bottom, where the rows with
                        // the greatest create_time end up after the ascending sort.
                        zan_listView.setSelection(myNoticeZanAdapter.getCount());
                    }
                    break;
                case 2:
                    // onRefresh cleared the shown adapter's list, so a new adapter is set even on
                    // an empty result.
                    if(noticeLists.size()>0 || myNoticeZanAdapter != null){
                        myNoticeZanAdapter = new NoticeZanAdapter(NoticeZanActivity.this, noticeLists);
                        zan_listView.setAdapter(myNoticeZanAdapter);
                        zan_listView.setSelection(0);
                    }
                    // The refresh header is stopped whether or not any rows came back.
                    zan_listView.stopRefresh();
                    zan_listView.setRefreshTime("刚刚");
                    break;
            }
        }
    };
    //跳转
    public void go(View view) {
        Intent intent = new Intent();
        intent.setAction("com.elrovel.updateNoticeReceiver");
        sendBroadcast(intent);
        finish();
    }
    //下拉刷新
    @Override
    public void onRefresh() {
        // The runnable runs on the handler's thread 1500 ms later and posts its result to the same
        // handler as message 2.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DB_SystemNotice db_systemNotice = new DB_SystemNotice(NoticeZanActivity.this);
                Log.i("lineSizeCurrentLocation", lineSize + " " + currentLocation);
                // Clearing first empties the adapter's list too, since it holds the same object;
                // the query result then replaces noticeLists with a new list.
                noticeLists.clear();
                noticeLists = db_systemNotice.getAllNoticeItems(user.getString("user_id", null),
                        intent.getStringExtra("notice_type"),
                        lineSize, currentLocation);
                // Example: the first refresh asks for 5 rows from offset 0 and leaves lineSize at
                // 10; the next one asks for 10.
                lineSize = lineSize + 5;
                Log.i("size_list", "" + noticeLists.size());
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
        }, 1500);
    }
    //上拉加载
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only stops the refresh and load-more indicators; no rows are added.
                onLoad();
            }
        }, 1500);
    }
    private void onLoad() {
        zan_listView.stopRefresh();
        zan_listView.stopLoadMore();
        zan_listView.setRefreshTime("刚刚");
    }
    /**
     * Binds rows straight to the list it is given, and the constructor sorts that list in place,
     * so the caller's list is reordered as well.
     */
    private class NoticeZanAdapter extends BaseAdapter {
        Activity mActivity;
        LayoutInflater mInflater;
        List<ChatMessages> zanLists = new ArrayList<>();
        DisplayImageOptions options;
        public NoticeZanAdapter(Activity mActivity, List<ChatMessages> notice_Lists) {
            super();
            this.mActivity = mActivity;
            this.zanLists = notice_Lists;
            this.mInflater = LayoutInflater.from(mActivity);
            Collections.sort(zanLists, new NoticeComparator());
        }
        @Override
        public int getCount() {
            return zanLists.size();
        }

        @Override
        public Object getItem(int position) {
            return zanLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each image slot shows loading_image_square while loading, for an empty URI and on
            // failure; loaded images are cached in memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading_image_square)
                    .showImageForEmptyUri(R.drawable.loading_image_square)
                    .showImageOnFail(R.drawable.loading_image_square)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565) // 设置为RGB565比起默认的ARGB_8888要省一半内存
                    .resetViewBeforeLoading(true)
                    .build();
            ViewHolder holder;
            // Row views are reused: a row is inflated and its views cached in a ViewHolder only
            // when convertView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.notice_zan_item_layout, null);
                holder = new ViewHolder();
                holder.layoutView = (LinearLayout) convertView.findViewById(R.id.zan_item_layout);
                holder.zan_item_tv1 = (TextView) convertView.findViewById(R.id.zan_item_tv1);
                holder.zan_item_tv2 = (TextView) convertView.findViewById(R.id.zan_item_tv2);
                holder.zan_item_date = (TextView) convertView.findViewById(R.id.zan_item_date);
                holder.zan_item_img2 = (RoundedImageView) convertView.findViewById(R.id.zan_item_img2);
                holder.zan_item_img = (RoundedImageView) convertView.findViewById(R.id.zan_item_img);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An empty related3 shows default_portrait; setting it in this branch also stops a
            // reused row from keeping the previous avatar.
            if(!TextUtils.isEmpty(zanLists.get(position).getRelated3())){
                ImageLoader.getInstance().displayImage(zanLists.get(position).getRelated3(), holder.zan_item_img, options);
            }else {
                holder.zan_item_img.setImageResource(R.drawable.default_portrait);
            }
            // A notice with a notice_url shows that image in place of the notice text; otherwise
            // the text shows and the image is hidden. Both branches set visibility, since a reused
            // row may carry either state.
            if(!TextUtils.isEmpty(zanLists.get(position).getNotice_url())){
                holder.zan_item_tv2.setVisibility(View.GONE);
                holder.zan_item_img2.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(zanLists.get(position).getNotice_url(), holder.zan_item_img2, options);
            }else {
                holder.zan_item_tv2.setVisibility(View.VISIBLE);
                holder.zan_item_img2.setVisibility(View.GONE);
                holder.zan_item_tv2.setText(zanLists.get(position).getNotice_content());
            }
            holder.zan_item_tv1.setText(zanLists.get(position).getRelated2());

            // The first row always shows its date. A later row hides it when its local_time is
            // within 5*60*1000 = 300000 of the row above, in either direction: 1000000 after
            // 800000 differs by 200000 and hides, while 1400000 after 1000000 differs by 400000
            // and shows.
            if(position == 0){
                holder.zan_item_date.setVisibility(View.VISIBLE);
            }else {
                Log.i("inter_time", "" + (Long.parseLong(zanLists.get(position).getLocal_time()) - Long.parseLong(zanLists.get(position - 1).getLocal_time())));
                if (Math.abs(Long.parseLong(zanLists.get(position).getLocal_time()) - Long.parseLong(zanLists.get(position - 1).getLocal_time())) < 5 * 60 * 1000) {
                    holder.zan_item_date.setVisibility(View.GONE);
                } else {
                    holder.zan_item_date.setVisibility(View.VISIBLE);
                }
            }
            // The shown date comes from create_time, while the hide test above uses local_time.
            holder.zan_item_date.setText(DateUtils.fromToday(DateUtils.stringToDate(zanLists.get(position).getCreate_time())));

            // A new listener is set on every bind, so a reused row opens the item at its current
            // position.
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String trend_type = zanLists.get(position).getTrend_type();
                    // Type A opens project details with related1 as proj_id; types B and C open
                    // trend comments with related1 as trend_id; any other type does nothing.
                    if(trend_type.equals("A")){
                        Log.i("zan_listView_position",""+position);
                        int proj_id = zanLists.get(position).getRelated1();
                        Intent detailIntent = new Intent() ;
                        detailIntent.setAction("android.rioan.cf.toprjdetails");
                        detailIntent.putExtra("proj_id", proj_id);
                        Log.i("proj_id",""+proj_id);
                        startActivity(detailIntent) ;
                    }else if(trend_type.equals("B") || trend_type.equals("C")){
                        Intent detailIntent = new Intent() ;
                        detailIntent.setAction("android.rioan.cf.totrendcomt");
                        detailIntent.putExtra("message","message");
                        Log.i("related1",""+zanLists.get(position).getRelated1());
                        detailIntent.putExtra("trend_id", zanLists.get(position).getRelated1());
                        startActivity(detailIntent) ;
                    }
                }
            });
            return convertView;
        }
        private class ViewHolder {
            public TextView zan_item_tv1;
            public TextView zan_item_tv2;
            public TextView zan_item_date;
            private RoundedImageView zan_item_img;
            private RoundedImageView zan_item_img2;
            public LinearLayout layoutView;
        }
        /**
         * Compares create_time as plain strings, so the order is alphabetical; this matches time
         * order only when all values share one fixed-width format.
         */
        private class NoticeComparator implements Comparator {
            @Override
            public int compare(Object o1, Object o2) {
                ChatMessages notice_1 = (ChatMessages)o1;
                ChatMessages notice_2 = (ChatMessages)o2;

                String createTime1 = notice_1.getCreate_time();
                String createTime2 = notice_2.getCreate_time();
                return createTime1.compareTo(createTime2);
            }
        }
    }
    //返回按钮 跳转
    @Override
    public void onBackPressed() {
        // Sends the same broadcast as go(), so the receiver is told on both ways out of the
        // screen.
        Intent intent = new Intent();
        intent.setAction("com.elrovel.updateNoticeReceiver");
        sendBroadcast(intent);
        super.onBackPressed();
    }
}
