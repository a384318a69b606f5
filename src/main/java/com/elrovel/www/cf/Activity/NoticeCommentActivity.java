/*
 * Shows the notices stored for the user_id in the "user" preferences, filtered by the notice_type
 * extra, in a pull-to-refresh list. Tapping a type-C notice opens a related screen. onCreate
 * starts a background runnable that reads DB_SystemNotice and signals mHandler with message 1,
 * which builds an adapter and scrolls to the last row. A pull-down refresh reruns the query after
 * 1.5 s with lineSize grown by five and signals message 2, which rebuilds the adapter and scrolls
 * to the top. Leaving by go or the back key first broadcasts com.elrovel.updateNoticeReceiver.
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

public class NoticeCommentActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView comment_listView;
    NoticeCommentAdapter myNoticeCommentAdapter;
    /**
     * Size argument for the next getAllNoticeItems call. Each load passes it and then adds 5, so
     * the first load passes 5, the first refresh 10 and the next refresh 15.
     */
    private int lineSize = 5;
    private Intent intent;
    /**
     * Private preferences file "user"; its user_id value, or null when absent, is passed to every
     * notice query.
     */
    SharedPreferences user;
    private static final int currentLocation = 0;// 记录初始化位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notice_comment);
        BarTintManager.addbar(this);
        comment_listView = (XListView) findViewById(R.id.notice_comment_listView);
        comment_listView.setDividerHeight(0);
        // Only pull-down refresh is active; footer load-more is switched off.
        comment_listView.setPullLoadEnable(false);
        comment_listView.setPullRefreshEnable(true);
        comment_listView.setXListViewListener(this);
        intent = getIntent();
        user = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The first database read runs on a separate thread, and its result reaches the UI through
        // mHandler.
        MyThread thread = new MyThread();
        new Thread(thread).start();
        initEvents();
    }

    /**
     * Current result set, written by the loader thread and by onRefresh and read by mHandler and
     * the adapter. Loads replace it with the list returned from the query, so an adapter built
     * earlier keeps the list object it was given.
     */
    List<ChatMessages> noticeLists = new ArrayList<ChatMessages>();

    class MyThread implements Runnable {

        @Override
        public void run() {
            // Without a notice_type extra nothing is queried and no message is sent, so the list
            // stays empty and no adapter is set.
            String notice_type = intent.getStringExtra("notice_type");
            if (notice_type != null) {
                DB_SystemNotice db_systemNotice = new DB_SystemNotice(NoticeCommentActivity.this);
                noticeLists = db_systemNotice.getAllNoticeItems(user
                        .getString("user_id", null), notice_type, lineSize, currentLocation);
                Log.i("noticeComent", noticeLists + "");
                lineSize = lineSize + 5;
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);

            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper and
     * handleMessage may touch views. Message 1 follows the first load and message 2 a refresh.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (noticeLists.size() > 0) {
                        myNoticeCommentAdapter = new NoticeCommentAdapter(NoticeCommentActivity.this, noticeLists);
                        comment_listView.setAdapter(myNoticeCommentAdapter);
                        // The adapter sorts oldest first, so selecting position getCount() scrolls
                        // to the newest notices at the bottom.
                        comment_listView.setSelection(myNoticeCommentAdapter.getCount());
                    }
                    break;
                case 2:// 刷新
                    // onRefresh cleared the shown adapter's list, so a new adapter is set even on
                    // an empty result.
                    if (noticeLists.size() > 0 || myNoticeCommentAdapter != null) {
                        myNoticeCommentAdapter = new NoticeCommentAdapter(NoticeCommentActivity.this, noticeLists);
                        comment_listView.setAdapter(myNoticeCommentAdapter);
                        comment_listView.setSelection(0);
                    }
                    // Refresh state is ended in every case, including an empty result with no
                    // adapter, so the header does not stay in its refreshing state.
                    comment_listView.stopRefresh();
                    comment_listView.setRefreshTime("刚刚");
                    break;
                default:
                    break;
            }
        }
    };

    private void initEvents() {

    }

    /**
     * Both leaving paths send com.elrovel.updateNoticeReceiver before closing, so a listener can
     * update its notice state.
     */
    public void go(View v) {
        Intent intent = new Intent();
        intent.setAction("com.elrovel.updateNoticeReceiver");
        sendBroadcast(intent);
        NoticeCommentActivity.this.finish();
    }

    /**
     * Adapter over the list it is given. Because the constructor stores that reference and sorts
     * it in place, the sort also reorders the noticeLists object passed in.
     */
    private class NoticeCommentAdapter extends BaseAdapter {
        DisplayImageOptions options;
        List<ChatMessages> commentLists = new ArrayList<ChatMessages>();
        Activity mActivity;
        LayoutInflater mInflater;

        public NoticeCommentAdapter(Activity mActivity,
                                    List<ChatMessages> lists) {
            this.mActivity = mActivity;
            this.commentLists = lists;
            mInflater = LayoutInflater.from(this.mActivity);
            Collections.sort(commentLists,new NoticeComparator());
        }

        @Override
        public int getCount() {
            return commentLists.size();
        }

        @Override
        public Object getItem(int position) {
            return commentLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Uses one placeholder drawable for loading, empty URIs and failures, with memory and
            // disk caching. RGB_565 uses two bytes per pixel, and resetting the view keeps a
            // recycled row from briefly showing its previous image.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading_image_square)
                    .showImageForEmptyUri(R.drawable.loading_image_square)
                    .showImageOnFail(R.drawable.loading_image_square)
                    .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true).build();
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. The holder is stored as the
            // view's tag so later reuse skips findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.notice_comment_item_layout, null);
                holder = new ViewHolder();
                holder.layoutView = (LinearLayout) convertView
                        .findViewById(R.id.comment_item_layout);
                holder.comment_item_tv1 = (TextView) convertView
                        .findViewById(R.id.comment_item_tv1);
                holder.comment_item_tv2 = (TextView) convertView
                        .findViewById(R.id.comment_item_tv2);
                holder.comment_item_tv3 = (TextView) convertView
                        .findViewById(R.id.comment_item_tv3);
                holder.comment_item_date = (TextView) convertView
                        .findViewById(R.id.comment_item_date);
                holder.comment_item_img = (RoundedImageView) convertView
                        .findViewById(R.id.comment_item_img);
                holder.comment_item_img2 = (RoundedImageView) convertView
                        .findViewById(R.id.comment_item_img2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The first text line shows related2, or related6 when related2 is null or empty.
            if (!TextUtils.isEmpty(commentLists.get(position).getRelated2())) {
                holder.comment_item_tv1.setText(commentLists.get(position).getRelated2());
            } else {
                holder.comment_item_tv1.setText(commentLists.get(position).getRelated6() + "");
            }
            holder.comment_item_tv2.setText(commentLists.get(position).getNotice_content());
            // The first row always shows its date.
            if(position == 0){
                holder.comment_item_date.setVisibility(View.VISIBLE);
            }else {
                Log.i("inter_time", (Long.parseLong(commentLists.get(position).getLocal_time()) - Long.parseLong(commentLists.get(position - 1).getLocal_time())) + "");
                // local_time must parse as a long. A row within 300000 (1000*60*5) of the previous
                // row's local_time hides its date, in either order because of Math.abs. For
                // example, 1,000,000 and 1,200,000 differ by 200,000, so the date is hidden, while
                // a gap of 400,000 shows it.
                if(Math.abs(Long.parseLong(commentLists.get(position).getLocal_time()) - Long.parseLong(commentLists.get(position - 1).getLocal_time())) < 1000 * 60 * 5){
                    holder.comment_item_date.setVisibility(View.GONE);
                }else{
                    holder.comment_item_date.setVisibility(View.VISIBLE);
                }
            }
            // The date text comes from create_time, not the local_time used for the gap test, and
            // DateUtils formats it relative to today.
            holder.comment_item_date.setText(DateUtils.fromToday(DateUtils
                    .stringToDate(noticeLists.get(position).getCreate_time())));
            // Avatar comes from the related3 URL, or the default portrait when related3 is empty.
            if (!TextUtils.isEmpty(commentLists.get(position).getRelated3())) {
                ImageLoader.getInstance().displayImage(commentLists.get(position).getRelated3(),
                        holder.comment_item_img, options);
            } else {
                holder.comment_item_img.setImageResource(R.drawable.default_portrait);
            }
            // Text in related4 takes precedence over the notice_url image. When both are empty
            // both are hidden.
            if (!TextUtils.isEmpty(commentLists.get(position).getRelated4())) {
                holder.comment_item_tv3.setVisibility(View.VISIBLE);
                holder.comment_item_img2.setVisibility(View.GONE);
                holder.comment_item_tv3.setText(noticeLists.get(position).getRelated4());
            } else {
                if (!TextUtils.isEmpty(commentLists.get(position).getNotice_url())) {
                    holder.comment_item_tv3.setVisibility(View.GONE);
                    holder.comment_item_img2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(commentLists.get(position).getNotice_url(),
                            holder.comment_item_img2, options);
                } else {
                    holder.comment_item_tv3.setVisibility(View.GONE);
                    holder.comment_item_img2.setVisibility(View.GONE);
                }
            }
            // A fresh listener is set on every bind, so a recycled row acts on the notice now at
            // this position. Only notice type C navigates, and related1 is sent as the id extra.
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String noticeType = commentLists.get(position).getNotice_type();
                    String typeName = commentLists.get(position).getTrend_type();
                    int proId = commentLists.get(position).getRelated1();
                    if (noticeType.equals("C")) {
                        Intent intent = new Intent();
                        // Trend type A opens project details with proj_id. B and C both open the
                        // trend comment screen with trend_id, and D opens action details with
                        // act_id; any other trend type does nothing.
                        if (typeName.equals("A")) {
                            intent.setAction("android.rioan.cf.toprjdetails");
                            intent.putExtra("comt", "comt");
                            intent.putExtra("proj_id", proId);
                            startActivity(intent);
                        } else if (typeName.equals("B")) {
                            intent.setAction("android.rioan.cf.totrendcomt");
                            intent.putExtra("message", "message");
                            intent.putExtra("trend_id", proId);
                            startActivity(intent);
                        } else if (typeName.equals("C")) {
                            intent.setAction("android.rioan.cf.totrendcomt");
                            intent.putExtra("message", "message");
                            intent.putExtra("trend_id", proId);
                            startActivity(intent);
                        } else if (typeName.equals("D")) {
                            intent.setAction("android.rioan.cf.actionDetails");
                            intent.putExtra("act_id", proId);
                            intent.putExtra("message", "message");
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private RoundedImageView comment_item_img;
            private RoundedImageView comment_item_img2;
            public LinearLayout layoutView;
            public TextView comment_item_tv1;
            public TextView comment_item_tv2;
            public TextView comment_item_tv3;
            public TextView comment_item_date;
        }

        /**
         * Orders notices by plain string comparison of create_time, ascending. This matches time
         * order only while every value shares one fixed-width date format.
         */
        private class NoticeComparator implements Comparator<ChatMessages> {
            @Override
            public int compare(ChatMessages notice1, ChatMessages notice2) {
                String date1 = notice1.getCreate_time();
                String date2 = notice2.getCreate_time();
                return date1.compareTo(date2);
            }
        }
    }
    @Override
    public void onRefresh() {
        // The task is posted to mHandler, so after the 1500 ms delay the database query runs on
        // the main thread, and message 2 then goes back through the same handler.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                DB_SystemNotice db_systemNotice = new DB_SystemNotice(NoticeCommentActivity.this);
                Log.i("lineSizeCurrentLocation", lineSize + " " + currentLocation);
                // Clearing empties the list the current adapter still holds, and the line below
                // replaces it with a new one. The adapter is rebuilt in message 2 when the new
                // list is non-empty or an adapter shows the cleared one.
                noticeLists.clear();
                // Passes the grown lineSize together with currentLocation, which as a static final
                // is always 0.
                noticeLists = db_systemNotice.getAllNoticeItems(user.getString("user_id", null), intent.getStringExtra("notice_type"), lineSize, currentLocation);
                lineSize = lineSize + 5;
                Log.i("size_list", noticeLists.size() + "");
                Message msg2 = new Message();
                msg2.what = 2;
                mHandler.sendMessage(msg2);
            }
        }, 1500);

    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, 1500);
    }

    /**
     * Ends both the header refresh and footer load states and sets the refresh time label.
     */
    private void onLoad() {
        comment_listView.stopRefresh();
        comment_listView.stopLoadMore();
        comment_listView.setRefreshTime("刚刚");
    }
    /**
     * Sends the same update broadcast as go before the default back handling finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setAction("com.elrovel.updateNoticeReceiver");
        sendBroadcast(intent);
        super.onBackPressed();
    }
}
