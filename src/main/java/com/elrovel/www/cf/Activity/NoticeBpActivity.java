/*
 * Shows the business-plan notices of one notice type for the signed-in user, read from
 * DB_SystemNotice, in a pull-to-refresh XListView. onCreate queries the database on a worker
 * thread and hands the result to mHandler with message 1. onRefresh queries again on the main
 * thread after a two-second delay and sends message 3. Each handler branch picks an adapter by the
 * user_type preference: 1 gets NoticeBpAdapter, 2 gets NoticeBp2Adapter, and any other value sets
 * no new adapter. Both adapters sort the shared noticeLists in place by local_time and start an
 * activity by intent action when a row is clicked; leaving the screen by go or the back key first
 * broadcasts an update action.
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

//系统消息收到的BP
public class NoticeBpActivity extends BaseActivity implements XListView.IXListViewListener{
    /**
     * Fixed at 0 and passed as the last argument of both getAllNoticeItems calls; only lineSize
     * changes between loads.
     */
    private static final int currentLocation = 0;
    private XListView bp_listView;
    private Intent intent;
    private String notice_type;
    /**
     * Size argument for getAllNoticeItems, raised by 5 after each query: the first load in
     * onCreate passes 5, the first refresh 10, the next refresh 15.
     */
    private int lineSize = 5;
    SharedPreferences user;
    /**
     * Holds the latest query result and is replaced, not refilled, on each load. The adapter built
     * from it keeps and sorts this same list object. It is written on the worker thread in
     * onCreate and read on the main thread once message 1 arrives.
     */
    List<ChatMessages> noticeLists = new ArrayList<ChatMessages>();//该人所有的系统消息
    List<ChatMessages> noticeLists2 = new ArrayList<ChatMessages>();

    private static int curPageSize = 20;   //默认显示的行 size
    private int curPage = 0;   //默认当前页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests after
        // the content has been set.
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.activity_notice_bp);
        BarTintManager.addbar(NoticeBpActivity.this);
        bp_listView = (XListView) findViewById(R.id.notice_bp_listView);
        // Pull-down refresh drives onRefresh, while load-more at the bottom is switched off on the
        // next line.
        bp_listView.setPullRefreshEnable(true);
        bp_listView.setPullLoadEnable(false);
        bp_listView.setXListViewListener(this);
        bp_listView.setDividerHeight(0);

        intent = getIntent();
        // The "user" preferences supply user_id for the queries and user_type for adapter choice
        // and click routing.
        user = getSharedPreferences("user", MODE_PRIVATE);
        notice_type = intent.getStringExtra("notice_type");


        // The query runs off the main thread; its result reaches the UI only through message 1 to
        // the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With an empty or missing notice_type no query runs and no message is sent, so
                // the list has no adapter until a refresh.
                if(!TextUtils.isEmpty(notice_type)){
                    DB_SystemNotice db_notice = new DB_SystemNotice(NoticeBpActivity.this);
                    noticeLists = db_notice.getAllNoticeItems(user.getString("user_id",null),
                            intent.getStringExtra("notice_type"),lineSize,currentLocation);
                    // Bumped after the query, so this load used 5 and the next refresh asks for
                    // 10.
                    lineSize += 5;
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();

        initEvents();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage and the tasks
     * posted by onRefresh run on that thread's looper.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == 1){
                // Only a non-empty result replaces the adapter. Because the adapters sort oldest
                // first, the scroll to getCount() that follows lands on the newest notice.
                if(noticeLists.size()>0){
                    // user_type is parsed each time; a missing preference gives parseInt(null),
                    // which throws NumberFormatException.
                    int user_type = Integer.parseInt(getSharedPreferences("user",MODE_PRIVATE).getString("user_type",null));
                    Log.i("user_type",""+user_type);
                    if(user_type==1){   //投资方
                        NoticeBpAdapter myNoticeBpAdapter = new NoticeBpAdapter(NoticeBpActivity.this,noticeLists);
                        bp_listView.setAdapter(myNoticeBpAdapter);
                    }else if(user_type==2){//创业方（项目方）
                        NoticeBp2Adapter myNoticeBpAdapter = new NoticeBp2Adapter(NoticeBpActivity.this,noticeLists);
                        bp_listView.setAdapter(myNoticeBpAdapter);
                    }
                    //滚动到容器的底部
                    bp_listView.setSelection(bp_listView.getCount());
                }
            }else if(msg.what == 2){
                // Handled exactly like message 1: a new adapter chosen by user_type, then a scroll
                // to the last row.
                if(noticeLists.size()>0){
                    int user_type = Integer.parseInt(getSharedPreferences("user",MODE_PRIVATE).getString("user_type",null));
                    Log.i("user_type",""+user_type);
                    if(user_type==1){   //投资方
                        NoticeBpAdapter myNoticeBpAdapter = new NoticeBpAdapter(NoticeBpActivity.this,noticeLists);
                        bp_listView.setAdapter(myNoticeBpAdapter);
                    }else if(user_type==2){//创业方（项目方）
                        NoticeBp2Adapter myNoticeBpAdapter = new NoticeBp2Adapter(NoticeBpActivity.this,noticeLists);
                        bp_listView.setAdapter(myNoticeBpAdapter);
                    }
                    //滚动到容器的底部
                    bp_listView.setSelection(bp_listView.getCount());
                }
            }else if(msg.what == 3){
                //适配器; onRefresh cleared the shown adapter's list, so a new adapter is set even
                // on an empty result.
                if(noticeLists.size()>0 || bp_listView.getAdapter() != null){
                    int user_type = Integer.parseInt(getSharedPreferences("user",MODE_PRIVATE).getString("user_type",null));
                    Log.i("user_type",""+user_type);
                    if(user_type==1){   //投资方
                        NoticeBpAdapter myNoticeBpAdapter = new NoticeBpAdapter(NoticeBpActivity.this,noticeLists);
                        bp_listView.setAdapter(myNoticeBpAdapter);
                    }else if(user_type==2){//创业方（项目方）
                        NoticeBp2Adapter myNoticeBpAdapter = new NoticeBp2Adapter(NoticeBpActivity.this,noticeLists);
                        bp_listView.setAdapter(myNoticeBpAdapter);
                    }
                    //滚动到容器的顶部
                    bp_listView.setSelection(0);
                }
                // Runs outside the if, so the refresh header closes and shows the 刚刚 label even
                // when the query returned nothing and no adapter exists yet.
                bp_listView.stopRefresh();
                bp_listView.setRefreshTime("刚刚");
            }
        }
    };

    private void initEvents() {

    }


    //返回键监听

    public void go(View view){
        // Sends the same update broadcast as onBackPressed before finishing, so a receiver of
        // com.elrovel.updateNoticeReceiver gets it whichever way the screen is left.
        Intent intent = new Intent();
        intent.setAction("com.elrovel.updateNoticeReceiver");
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onRefresh() {
        // Posted to mHandler, so after the two-second delay the database query runs on the main
        // thread, not on a worker as in the first load. Unlike onCreate, this path does not check
        // notice_type.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing first empties the list the current adapter still holds, because the
                // adapter shares this object; the new result is then a separate list.
                noticeLists.clear();
                DB_SystemNotice db_notice = new DB_SystemNotice(NoticeBpActivity.this);
                noticeLists = db_notice.getAllNoticeItems(user.getString("user_id",null),
                        intent.getStringExtra("notice_type"),lineSize,currentLocation);
                // Each refresh grows the requested size further: 10, then 15, then 20.
                lineSize += 5;
                Message msg = new Message();
                // Message 3 selects the refresh branch, which scrolls to the top and ends the
                // refresh animation.
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {

        // The posted task is empty, so nothing is loaded and stopLoadMore is not called from this
        // path.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

    /**
     * Closes both the refresh header and the load-more footer, and sets the time label to 刚刚.
     */
    private void onLoad() {
        bp_listView.stopRefresh();
        bp_listView.stopLoadMore();
        bp_listView.setRefreshTime("刚刚");
    }

    /**
     * Investor rows (user_type 1) show an avatar, the sender's name or id, the notice text, the
     * notice image and a time header. The adapter keeps the caller's list object rather than a
     * copy, and its constructor sorts that list in place.
     */
    private class NoticeBpAdapter extends BaseAdapter{
        Activity mActivity;
        private int currentType;//类型
        List<ChatMessages> bpLists = new ArrayList<ChatMessages>();
        /**
         * Two view types, row 0 and the rest; both inflate the same layout, so a recycled view of
         * either type carries the same holder.
         */
        private final int TYPE_COUNT = 2;
        private final int FIRST_TYPE = 0;
        private final int OTHERS_TYPE = 1;
        LayoutInflater mInflater;
        DisplayImageOptions options;
        public NoticeBpAdapter(Activity mActivity, List<ChatMessages> bpLists){

            this.mActivity = mActivity;
            this.bpLists = bpLists;

            mInflater = LayoutInflater.from(mActivity);

            // Sorting here also reorders the activity's noticeLists, and it lets getView compare
            // each row with its neighbour in local_time order.
            Collections.sort(bpLists, new NoticeComparator());
        }
        @Override
        public int getCount() {
            return bpLists.size();
        }

        @Override
        public Object getItem(int position) {
            return bpLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0)
                return FIRST_TYPE;
            else
                return OTHERS_TYPE;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rebuilt on every getView call. loading_image_square is the placeholder for loading,
            // an empty URI and failure, and images are cached in memory and on disk as RGB_565.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_image_square)
                    .showImageForEmptyUri(R.drawable.loading_image_square)
                    .showImageOnFail(R.drawable.loading_image_square).cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
            ViewHolder holder;

            // Inflate and look up views only for a new row; a recycled row reuses the holder
            // stored in its tag.
            if(convertView == null)
            {
                convertView = mInflater.inflate(R.layout.notice_bp_item_layout, null);
                holder = new ViewHolder();
                holder.layoutView = (LinearLayout) convertView.findViewById(R.id.bp_item_layout);
                holder.bp_item_tv1 = (TextView)convertView.findViewById(R.id.bp_item_tv1);
                holder.bp_item_tv2 = (TextView)convertView.findViewById(R.id.bp_item_tv2);
                holder.bp_item_date = (TextView)convertView.findViewById(R.id.bp_item_date);
                holder.bp_item_img = (RoundedImageView)convertView.findViewById(R.id.bp_item_img);

                holder.bp_wei_img = (RoundedImageView)convertView.findViewById(R.id.bp_wei_img);


                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            String bpImgUrl = bpLists.get(position).getRelated3();
            // The else branch resets the avatar, so a recycled row does not keep the previous
            // row's picture when this notice has no URL.
            if(!TextUtils.isEmpty(bpImgUrl))
                ImageLoader.getInstance().displayImage(bpImgUrl, holder.bp_item_img,options);
            else
                holder.bp_item_img.setImageResource(R.drawable.default_portrait);

            String noticeUrl = bpLists.get(position).getNotice_url();
            if(!TextUtils.isEmpty(noticeUrl))
                ImageLoader.getInstance().displayImage(noticeUrl, holder.bp_wei_img,options);
            else
                holder.bp_wei_img.setImageResource(R.drawable.loading_image_square);

            // related6 is an int, turned into a string as the fallback label when the nickname is
            // empty; for example, related6 42 with no nickname shows "42".
            String send_user_id = ""+bpLists.get(position).getRelated6();
            String send_nick_name = bpLists.get(position).getRelated2();

            if(TextUtils.isEmpty(send_nick_name))
            {
                holder.bp_item_tv1.setText(""+send_user_id);
            }else{
                holder.bp_item_tv1.setText(send_nick_name);
            }


            holder.bp_item_tv2.setText(bpLists.get(position).getNotice_content());
            String time = bpLists.get(position).getCreate_time();

            // Row 0 always shows its time. Any other row hides it when its local_time is less than
            // 300000 (5*60*1000) from the row above. Example: 1000000 after 800000 differs by
            // 200000 and is hidden; after 600000 it differs by 400000 and is shown.
            if (position == 0) {
                holder.bp_item_date.setVisibility(View.VISIBLE);
            } else {
                // local_time must parse as a long for every row after the first; a non-numeric
                // value throws NumberFormatException while the row is bound.
                long inter_time = Long.parseLong(bpLists.get(position).getLocal_time()) - Long.parseLong(bpLists.get(position - 1).getLocal_time());
                Log.i("inter_time",""+inter_time);
                if (Math.abs(Long.parseLong(bpLists.get(position).getLocal_time()) - Long.parseLong(bpLists.get(position - 1).getLocal_time())) < 5* 60 * 1000) {
                    holder.bp_item_date.setVisibility(View.GONE);
                } else {
                    holder.bp_item_date.setVisibility(View.VISIBLE);
                }
            }
            // The visible text comes from create_time through DateUtils, while the show or hide
            // decision above uses local_time.
            if (!TextUtils.isEmpty(time)) {
                holder.bp_item_date.setText(DateUtils.fromToday(DateUtils.stringToDate(bpLists.get(position).getCreate_time())));
            }

            // A new listener is set on each bind and captures this position, so a recycled view
            // opens the notice it now shows.
            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("bp_listView_position",""+position);
                    int user_type = Integer.parseInt(getSharedPreferences("user",MODE_PRIVATE).getString("user_type",null));
                    // related1 goes out as proj_id for investors or as bp_id for project users;
                    // related6 is passed as user_id only in the second case. A user_type other
                    // than 1 or 2 makes the click do nothing.
                    int proj_id = bpLists.get(position).getRelated1();
                    int guan_id = bpLists.get(position).getRelated6();
                    if(user_type==1){   //投资方
                        Intent intent = new Intent();
                        intent.setAction("android.rioan.cf.toprjdetails");
                        intent.putExtra("proj_id",proj_id);
                        mActivity.startActivity(intent);
                    }else if(user_type==2){//创业方（项目方）
                        Intent intent = new Intent();
                        Log.i("bp_id",""+proj_id);
                        Log.i("user_id",""+guan_id);
                        intent.setAction("android.rioan.cf.tolookbp");
                        intent.putExtra("bp_id",proj_id);
                        intent.putExtra("user_id",guan_id);
                        mActivity.startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private RoundedImageView bp_item_img;//头像
            public TextView bp_item_tv1;
            public TextView bp_item_tv2;
            public TextView bp_item_date;
            public LinearLayout layoutView;

            private RoundedImageView bp_wei_img;
        }

        //按date排序
        private class NoticeComparator implements Comparator {
            public NoticeComparator(){
            }
            @Override
            public int compare(Object lhs, Object rhs) {
                ChatMessages notice1=(ChatMessages) lhs;
                ChatMessages notice2=(ChatMessages) rhs;
                String localTime1 = notice1.getLocal_time();
                String localTime2 = notice2.getLocal_time();
                return localTime1.compareTo(localTime2);
            }
        }
    }

    /**
     * Rows for project users (user_type 2) show the notice image, the sender name from related2,
     * create_time in the second text and the same time-header rule. With no getViewTypeCount
     * override, all rows share one view type.
     */
    private class NoticeBp2Adapter extends BaseAdapter{//只显示BP信息
        Activity mActivity;
        private int currentType;//类型
        List<ChatMessages> bpLists = new ArrayList<ChatMessages>();
        private final int TYPE_COUNT = 2;
        private final int FIRST_TYPE = 0;
        private final int OTHERS_TYPE = 1;
        LayoutInflater mInflater;
        DisplayImageOptions options;
        public NoticeBp2Adapter(Activity mActivity, List<ChatMessages> bpLists){

            this.mActivity = mActivity;
            this.bpLists = bpLists;

            mInflater = LayoutInflater.from(mActivity);

            // The same in-place sort as the first adapter, applied to the shared noticeLists.
            Collections.sort(bpLists, new NoticeComparator());
        }
        @Override
        public int getCount() {
            return bpLists.size();
        }

        @Override
        public Object getItem(int position) {
            return bpLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The same image options as the first adapter, rebuilt on each bind.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_image_square)
                    .showImageForEmptyUri(R.drawable.loading_image_square)
                    .showImageOnFail(R.drawable.loading_image_square).cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
            ViewHolder holder;

            if(convertView == null)
            {
                convertView = mInflater.inflate(R.layout.notice_bp_item_layout2, null);
                holder = new ViewHolder();
                holder.layoutView = (LinearLayout) convertView.findViewById(R.id.bp_item_layout);
                holder.bp_item_tv1 = (TextView)convertView.findViewById(R.id.bp_item_tv1);
                holder.bp_item_tv3 = (TextView)convertView.findViewById(R.id.bp_item_tv3);
                holder.bp_item_tv2 = (TextView)convertView.findViewById(R.id.bp_item_tv2);
                holder.bp_item_date = (TextView)convertView.findViewById(R.id.bp_item_date);

                holder.bp_wei_img = (RoundedImageView)convertView.findViewById(R.id.bp_wei_img);


                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            String noticeUrl = bpLists.get(position).getNotice_url();
            // Resets the image when there is no URL, so a recycled row doesn't show an earlier
            // notice's picture.
            if(!TextUtils.isEmpty(noticeUrl))
                ImageLoader.getInstance().displayImage(noticeUrl, holder.bp_wei_img,options);
            else
                holder.bp_wei_img.setImageResource(R.drawable.loading_image_square);

            // tv2 shows the raw create_time string. tv1 shows related2 with no fallback to the
            // sender id, unlike the first adapter.
            holder.bp_item_tv2.setText(bpLists.get(position).getCreate_time());
            holder.bp_item_tv1.setText(bpLists.get(position).getRelated2());

            String time = bpLists.get(position).getLocal_time();

            // The same five-minute rule as the first adapter: rows 300000 or more apart in
            // local_time both show a time.
            if (position == 0) {
                holder.bp_item_date.setVisibility(View.VISIBLE);
            } else {
                long inter_time = Long.parseLong(bpLists.get(position).getLocal_time()) - Long.parseLong(bpLists.get(position - 1).getLocal_time());
                Log.i("inter_time",""+inter_time);
                if (Math.abs(Long.parseLong(bpLists.get(position).getLocal_time()) - Long.parseLong(bpLists.get(position - 1).getLocal_time())) < 5* 60 * 1000) {
                    holder.bp_item_date.setVisibility(View.GONE);
                } else {
                    holder.bp_item_date.setVisibility(View.VISIBLE);
                }
            }
            // The guard tests local_time, but the text is built from create_time.
            if (!TextUtils.isEmpty(time)) {
                holder.bp_item_date.setText(DateUtils.fromToday(DateUtils.stringToDate(bpLists.get(position).getCreate_time())));
            }

            holder.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("bp_listView_position",""+position);
                    // user_type is read at click time, so routing follows the preference as stored
                    // then, not the value that chose this adapter.
                    int user_type = Integer.parseInt(getSharedPreferences("user",MODE_PRIVATE).getString("user_type",null));
                    int proj_id = bpLists.get(position).getRelated1();
                    int guan_id = bpLists.get(position).getRelated6();
                    Log.i("user_type",""+user_type);
                    if(user_type==1){   //投资方
                        Intent intent = new Intent();
                        intent.setAction("android.rioan.cf.toprjdetails");
                        intent.putExtra("proj_id",proj_id);
                        mActivity.startActivity(intent);
                    }else if(user_type==2){//创业方（项目方）
                        Intent intent = new Intent();
                        Log.i("bp_id",""+proj_id);
                        Log.i("user_id",""+guan_id);
                        intent.setAction("android.rioan.cf.tolookbp");
                        intent.putExtra("bp_id",proj_id);
                        intent.putExtra("user_id",guan_id);
                        mActivity.startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private RoundedImageView bp_item_img;//头像
            public TextView bp_item_tv1;
            public TextView bp_item_tv3;
            public TextView bp_item_tv2;
            public TextView bp_item_date;
            public LinearLayout layoutView;

            private RoundedImageView bp_wei_img;
        }

        //按date排序
        private class NoticeComparator implements Comparator {
            public NoticeComparator(){
            }
            @Override
            public int compare(Object lhs, Object rhs) {
                ChatMessages notice1=(ChatMessages) lhs;
                ChatMessages notice2=(ChatMessages) rhs;
                String localTime1 = notice1.getLocal_time();
                String localTime2 = notice2.getLocal_time();
                return localTime1.compareTo(localTime2);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Broadcasts the same update action as go before the default back handling closes the
        // activity.
        Intent intent = new Intent();
        intent.setAction("com.elrovel.updateNoticeReceiver");
        sendBroadcast(intent);
        super.onBackPressed();
    }
}
