/*
 * Shows the signed-in user's stored notices of one type in a pull-to-refresh list, sorted
 * ascending by their create_time string. onCreate reads notice_type from the launching intent and
 * queries DB_SystemNotice on a background thread; message 1 on mHandler then builds the adapter on
 * the main thread and scrolls to the last row. Each pull-down queries again on the main thread
 * after a delay, passing a lineSize that grows by two each time, and message 2 rebuilds the
 * adapter. noticeLists is shared by the loaders, the handler and the adapter, which sorts it in
 * place. Leaving by back or by go sends the same broadcast before closing.
 */
package com.elrovel.www.cf.Activity;

import android.app.Activity;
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

/**
 * Implements IXListViewListener so the list view calls onRefresh on pull-down and onLoadMore on
 * pull-up.
 */
public class NoticeActiveActivity extends BaseActivity implements XListView.IXListViewListener{
    private XListView active_listView;
    private Intent intent;
    /**
     * Passed as the third query argument; starts at 2 and each finished query adds 2, so onCreate
     * passes 2, the first refresh 4 and the next 6.
     */
    private int lineSize=2;

    private int allRecorders=0;
    private int pageSize =1;
    private int visibleLastIndex = 0;
    /**
     * Always 0, passed as the last query argument on every load.
     */
    private static final int currentLocation=0;
    /**
     * Reassigned to a new list by each query; the current adapter holds and sorts this same list
     * object.
     */
    List<ChatMessages> noticeLists = new ArrayList<ChatMessages>();
    List<ChatMessages> noticeListsTemp = new ArrayList<ChatMessages>();
    private int visibleItemCounts;

    /**
     * Private "user" preferences, read only for user_id when querying.
     */
    SharedPreferences user;
    NoticeActiveAdapter myNoticeActiveAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notice_active);
        active_listView = (XListView) findViewById(R.id.notice_active_listView);
        // 设置item分割线高度
        active_listView.setDividerHeight(0);
        // 设置是否可以上拉
        active_listView.setPullLoadEnable(false);
        // 设置是否可以下拉
        active_listView.setPullRefreshEnable(true);
        // Routes the pull events enabled above to this activity's onRefresh and onLoadMore.
        active_listView.setXListViewListener(this);
        BarTintManager.addbar(this);
        intent = getIntent();
        user=getSharedPreferences("user",MODE_PRIVATE);
        // The first query runs off the main thread, and its result reaches the UI only through
        // message 1, handled on mHandler's main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String notice_type=intent.getStringExtra("notice_type");
                // Without a notice_type nothing is queried and no message is sent, so the list
                // stays empty and lineSize stays 2.
                if (notice_type!=null) {
                    DB_SystemNotice db_systemNotice=new DB_SystemNotice(NoticeActiveActivity.this);
                    noticeLists=db_systemNotice.getAllNoticeItems(user.getString("user_id",null),notice_type,lineSize,currentLocation);
                    Log.i("size_list","" + noticeLists.size());
                    // Raised after the query, so the first refresh asks with 4.
                    lineSize+=2;
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
        initEvents();
    }

    private void initEvents() {
    }

    /**
     * Sends the same broadcast as onBackPressed and then finishes, so both ways out notify
     * receivers of that action.
     */
    @SuppressWarnings("deprecation")
    public void go(View v) {
        Intent intent = new Intent();
        intent.setAction("com.elrovel.updateNoticeReceiver");
        sendBroadcast(intent);
        finish();
    }
    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // mHandler runs on the main looper, so this runnable, database query included, runs on the
        // main thread 1.5 s later; the refresh header stays until message 2 calls stopRefresh.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                DB_SystemNotice db_systemNotice =new DB_SystemNotice(NoticeActiveActivity.this);
                Log.i("lineSizeCurrentLocation",lineSize + " " + currentLocation);
                noticeLists.clear();
                // The query runs on the main thread after a 1.5 s delay, and the list is replaced
                // by a new one, so the earlier clear only empties the old list still held by the
                // current adapter, which message 2 replaces.
                noticeLists=db_systemNotice.getAllNoticeItems(user.getString("user_id",null), intent.getStringExtra("notice_type"), lineSize, currentLocation);
                // Raised after each refresh, so every pull asks with two more than the last.
                lineSize+=2;
                Log.i("size_list", "" + noticeLists.size());
                // 为适配器加载数据并刷新
                Message msg=new Message();
                msg.what=2;
                mHandler.sendMessage(msg);
            }

        }, 1500);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // Loads nothing: after 1.5 s it only hides the load-more footer, and pull-up is turned off
        // in onCreate.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                active_listView.stopLoadMore();
            }

        }, 1500);
    }

    private void onLoad() {
        active_listView.stopRefresh();
        active_listView.stopLoadMore();
        active_listView.setRefreshTime("刚刚");
    }
    @Override
    public void onBackPressed() {

        // The broadcast goes out before super.onBackPressed finishes the activity.
        Intent intent = new Intent();
        intent.setAction("com.elrovel.updateNoticeReceiver");
        sendBroadcast(intent);
        super.onBackPressed();
    }
    /**
     * Wraps the list it is given without copying it and sorts that list in place when constructed.
     */
    private class NoticeActiveAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        List<ChatMessages> activeLists = new ArrayList<>();
        DisplayImageOptions options;
        Activity mActivity;
        public NoticeActiveAdapter(Activity activity,List<ChatMessages> notices) {
            mActivity = activity;
            // Stores the reference, so the sort below reorders noticeLists itself; that is why
            // getView can read noticeLists and activeLists with the same position.
            this.activeLists = notices;
            mInflater = LayoutInflater.from(activity);
            // 排序（升序）
            Collections.sort(activeLists,new NoticeActiveActivity.NoticeActiveAdapter.NoticeComparator());
            for (int i=0;i<activeLists.size();i++){
                Log.i("chatMessagesList_isSelf", activeLists.get(i).getNotice_type() + activeLists.get(i).getSend_nick_name());
            }
        }

        @Override
        public int getCount() {
            return activeLists.size();
        }

        @Override
        public Object getItem(int position) {
            return activeLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // 异步加载图片
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading_image_square)
                    .showImageForEmptyUri(R.drawable.loading_image_square)
                    .showImageOnFail(R.drawable.loading_image_square)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .build();
            // A new row is inflated and its child views cached in a ViewHolder tag; a recycled row
            // reuses the cached views without findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.notice_active_item_layout, null);
                holder = new ViewHolder();
                holder.notice_active_listView_layout = (LinearLayout)convertView.findViewById(R.id.notice_active_listView_layout);
                holder.active_item_date = (TextView) convertView.findViewById(R.id.active_item_date);
                holder.active_item_tvAddress = (TextView) convertView.findViewById(R.id.active_item_tvAddress);
                holder.active_item_tvDate = (TextView) convertView.findViewById(R.id.active_item_tvDate);
                holder.active_item_tvActive = (TextView) convertView.findViewById(R.id.active_item_tvActive);
                holder.active_item_img = (RoundedImageView)convertView.findViewById(R.id.active_item_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // With a null or empty URL the rectangle drawable is set directly, so a recycled row
            // does not keep the image of the row it showed before.
            if (!TextUtils.isEmpty(noticeLists.get(position).getNotice_url())) {
                ImageLoader.getInstance().displayImage(noticeLists.get(position).getNotice_url(),holder.active_item_img,options);
            }else{
                holder.active_item_img.setImageResource(R.drawable.loading_image_rectangle);
            }
        holder.active_item_tvActive.setText(noticeLists.get(position).getRelated2());
        holder.active_item_tvDate.setText(noticeLists.get(position).getRelated5());
        holder.active_item_tvAddress.setText(noticeLists.get(position).getRelated4());
        String date=noticeLists.get(position).getCreate_time();
        // The first row always shows its date header; later rows show it only when local_time is
        // at least 5 minutes (300000 ms) from the row above.
        if (position==0){
            holder.active_item_date.setVisibility(View.VISIBLE);
        }else{
            Log.i("inter_time", "" + (Long.parseLong(activeLists.get(position).getLocal_time()) - Long.parseLong(activeLists.get(position - 1).getLocal_time())));
            // For local times 1000000 and 1200000 the gap is 200000 < 300000, so the header is
            // hidden; a null or non-numeric local_time makes Long.parseLong throw
            // NumberFormatException.
            if (Math.abs(Long.parseLong(activeLists.get(position).getLocal_time()) - Long.parseLong(activeLists.get(position - 1).getLocal_time())) < 5 * 60 * 1000) {
                holder.active_item_date.setVisibility(View.GONE);
            } else {
                holder.active_item_date.setVisibility(View.VISIBLE);
            }
        }
        // Header text is set only when create_time is non-empty, parsed by DateUtils.stringToDate
        // and formatted by DateUtils.fromToday.
        if (!TextUtils.isEmpty(date)){
            holder.active_item_date.setText(DateUtils.fromToday(DateUtils.stringToDate(activeLists.get(position).getCreate_time())));
        }
            // The listener is set again on every bind so it captures this binding's position, not
            // the one from an earlier row.
            holder.notice_active_listView_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("bp_listView_position", "" + position);
                    // related1 carries the activity id sent to the detail screen as act_id.
                    int act_id = noticeLists.get(position).getRelated1();
                    // 使用局部Intent，保留启动时的notice_type供刷新使用
                    Intent detailIntent = new Intent();
                    detailIntent.setAction("android.rioan.cf.actionDetails");
                    detailIntent.putExtra("act_id", act_id);
                    startActivity(detailIntent);
                }
            });
            return convertView;
        }
        /**
         * Caches a row's child views in its tag to avoid repeated lookups on recycling.
         */
        private class ViewHolder {
            public LinearLayout notice_active_listView_layout;
            private RoundedImageView active_item_img;
            public TextView active_item_tvAddress,active_item_date;
            public TextView active_item_tvDate,active_item_tvActive;
        }

        /**
         * Raw Comparator ordering by create_time with String.compareTo, which compares character
         * by character, so "10:05" sorts after "09:30"; a null create_time on the left side throws
         * NullPointerException.
         */
        private class NoticeComparator implements Comparator {
            public int compare(Object arg0, Object arg1) {
                ChatMessages notice0 = (ChatMessages) arg0;
                ChatMessages notice1 = (ChatMessages) arg1;
                // 比较时间
                String createTime0 = notice0.getCreate_time();
                String createTime1 = notice1.getCreate_time();
                return createTime0.compareTo(createTime1);
            }
        }
    }
    // 监听Notice的消息返回情况
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 1:
                    // 检测是否有数据
                    if (noticeLists.size() > 0) {
                        // 遍历数据
                        for (int i = 0; i < noticeLists.size(); i++) {
                            Log.i("size_list 444444",""+noticeLists.get(i).toString());
                        }
                        // 为适配器添加数据，并刷新数据
                        myNoticeActiveAdapter = new NoticeActiveAdapter(NoticeActiveActivity.this, noticeLists);
                        active_listView.setAdapter(myNoticeActiveAdapter);
                        // 跳转到具体某个条目
                        active_listView.setSelection(myNoticeActiveAdapter.getCount());
                    }
                    break;
                case 2:
                    // onRefresh cleared the shown adapter's list, so a new adapter is set even on
                    // an empty result, and the list shows no rows.
                    if (noticeLists.size() > 0 || myNoticeActiveAdapter != null) {
                        // 为适配器添加数据，并刷新数据
                        myNoticeActiveAdapter = new NoticeActiveAdapter(NoticeActiveActivity.this, noticeLists);
                        active_listView.setAdapter(myNoticeActiveAdapter);
                        // 跳转到具体某个条目
                        active_listView.setSelection(0);
                    }
                    // Runs whether or not an adapter was set, so the refresh header always closes,
                    // labelled "刚刚" as the refresh time.
                    active_listView.stopRefresh();
                    active_listView.setRefreshTime("刚刚");
                    break;
            }
        }
    };
}
