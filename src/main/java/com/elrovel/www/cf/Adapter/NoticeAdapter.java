/*
 * Shows a list of ChatMessages as notice and chat rows, newest first, each with an unread badge, a
 * title, a preview line, an avatar and a formatted time. The constructor sorts the given list in
 * place by create_time, descending. getView then branches on notice_type: A to D are system
 * notices with fixed fallback titles, E is a chat message whose name and preview depend on
 * chat_type and on who sent it, and AK to DK show their content as the title with no badge or
 * time. For messages the current user sent, the other party's name and avatar are read from
 * DB_UserSendId, keyed by the user_id stored in the user preferences.
 */
package com.elrovel.www.cf.Adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Entity.ChatMessages;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.db.DB_UserSendId;
import com.elrovel.www.cf.help.DateUtils;
import com.elrovel.www.cf.view.RoundedImageView;
import com.elrovel.www.cf.view.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {
    /**
     * Only VIEW_TYPE_TWO has a layout; the VIEW_TYPE_ONE cases in getView do nothing.
     */
    public final static int VIEW_TYPE_ONE = 1;
    public final static int VIEW_TYPE_TWO = 2;
    SharedPreferences user;
    List<ChatMessages> noticeLists = new ArrayList<>();
    Activity mActivity;
    LayoutInflater mInflater;
    DisplayImageOptions options;
    /**
     * Never changed after construction, so every row takes the VIEW_TYPE_TWO path and every
     * recycled view holds a ListDa.
     */
    int VIEW_TYPE = VIEW_TYPE_TWO;
    public NoticeAdapter(Activity activity,List<ChatMessages> myNoticeLists) {
        mActivity = activity;
        noticeLists = myNoticeLists;
        mInflater = LayoutInflater.from(mActivity);
        // Collections.sort reorders the caller's list itself, not a copy, so the caller sees the
        // new order too.
        Collections.sort(noticeLists,new NoticeComparator());
    }
    /**
     * 更新listView中的list
     */
    public void updateListView(List<ChatMessages> newLists) {
        // The new list replaces the old one as given and is not sorted again, so its order is
        // whatever the caller passes.
        noticeLists = newLists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return noticeLists.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type =VIEW_TYPE;
        // The square loading drawable serves as the image while loading, for an empty URI and on
        // failure for every ImageLoader call below.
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
        // Stays null only on the VIEW_TYPE_ONE path, which this adapter never takes.
        ListDa listda = null; //定义自定义类
        if (convertView == null) {
            switch (type) {
                case VIEW_TYPE_ONE:
                    break;
                case VIEW_TYPE_TWO:
                    listda = new ListDa();//赋初值
                    convertView = mInflater.inflate(R.layout.message_list, null);
                    listda.id_notice_username_tv = (TextView) convertView.findViewById(R.id.id_notice_username_tv);//联系人
                    listda.id_notice_content_tv = (TextView) convertView.findViewById(R.id.id_notice_content_tv);//内容
                    listda.last_date = (TextView) convertView.findViewById(R.id.last_date);
                    listda.id_notice_userPic_img = (RoundedImageView) convertView.findViewById(R.id.id_notice_userPic_img);//图片
                    listda.id_notice_receive_img = (Button) convertView.findViewById(R.id.id_notice_receive_img);//通知标记
                    listda.id_notice_content_layout = (LinearLayout) convertView.findViewById(R.id.id_notice_content_layout);
                    listda.id_notice_receive_frg = (RelativeLayout) convertView.findViewById(R.id.id_notice_receive_frg);
                    listda.id_notice_layout = (LinearLayout) convertView.findViewById(R.id.notice);
                    listda.notice_search_frameLayout = (FrameLayout) convertView.findViewById(R.id.notice_search_frameLayout);
                    listda.search_edit = (ClearEditText) convertView.findViewById(R.id.msg_search_edit1);
                    convertView.setTag(listda);
                    break;
            }
        } else {
            switch (type) {
                case VIEW_TYPE_ONE:
                    break;
                case VIEW_TYPE_TWO:
                    listda = (ListDa) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case VIEW_TYPE_ONE:
                break;
            case VIEW_TYPE_TWO:
                //列表
                String notice_type = noticeLists.get(position).getNotice_type();//得到对话类型
                // The badge shows the unread count as text and is hidden at zero; both cases set
                // text and visibility, so a recycled row never keeps an old count.
                if (noticeLists.get(position).getUnReadCounts() != 0) {//如果没读，提示
                    listda.id_notice_receive_img.setVisibility(View.VISIBLE);
                    listda.id_notice_receive_img.setText( "" + noticeLists.get(position).getUnReadCounts());
                } else {
                    listda.id_notice_receive_img.setText("");
                    listda.id_notice_receive_img.setVisibility(View.GONE);
                }
                // Read here so the E branch and the avatar lookup below can get the current
                // user_id.
                user = mActivity.getSharedPreferences("user", Activity.MODE_PRIVATE);
                // The title is hidden first and shown again only by the branches that set it, so a
                // type matched by none of them leaves it hidden.
                listda.id_notice_username_tv.setVisibility(View.GONE);//主题
                // notice_type must be non-null, since equals is called on it. Types A to D follow
                // one pattern: the content becomes the title, with a fixed fallback text for each
                // type when the content is empty, and the body line is hidden.
                if(notice_type.equals("A")){
                    listda.id_notice_username_tv.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(noticeLists.get(position).getNotice_content()) ) {
                        listda.id_notice_username_tv.setText("有人看了你的BP");
                    }else {
                        listda.id_notice_username_tv.setText(noticeLists.get(position).getNotice_content());
                    }
                    listda.id_notice_content_tv.setVisibility(View.GONE);//正文
                }else if (notice_type.equals("B")){
                    listda.id_notice_username_tv.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(noticeLists.get(position).getNotice_content()) ) {
                        listda.id_notice_username_tv.setText("有新活动了");
                    }else {
                        listda.id_notice_username_tv.setText(noticeLists.get(position).getNotice_content());
                    }
                    listda.id_notice_content_tv.setVisibility(View.GONE);//正文
                }else if (notice_type.equals("C")){
                    listda.id_notice_username_tv.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(noticeLists.get(position).getNotice_content()) ) {
                        listda.id_notice_username_tv.setText("有人回复了你");
                    }else {
                        listda.id_notice_username_tv.setText(noticeLists.get(position).getNotice_content());
                    }
                    listda.id_notice_content_tv.setVisibility(View.GONE);//正文
                }else if (notice_type.equals("D")){
                    listda.id_notice_username_tv.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(noticeLists.get(position).getNotice_content()) ) {
                        listda.id_notice_username_tv.setText("有人赞了你");
                    }else {
                        listda.id_notice_username_tv.setText(noticeLists.get(position).getNotice_content());
                    }
                    listda.id_notice_content_tv.setVisibility(View.GONE);//正文
                }else if (notice_type.equals("E")){
                    // Chat messages show both lines: the other party's name as the title and a
                    // preview as the body.
                    listda.id_notice_username_tv.setVisibility(View.VISIBLE);
                    listda.id_notice_content_tv.setVisibility(View.VISIBLE);//正文
                    // When the current user sent the message, the name comes from the first
                    // DB_UserSendId row for this user and send_user_id, and with no row the title
                    // is not set here; for received messages the entity's own nickname is used. In
                    // both cases an empty nickname falls back to the numeric send_user_id.
                    if(noticeLists.get(position).getIs_Self()) {//自身发出去的
                        DB_UserSendId db_userSendId=new DB_UserSendId(mActivity);
                        List<ChatMessages> lists=db_userSendId.FindBySendId(user.getString("user_id", null),""+noticeLists.get(position).getSend_user_id());
                        if(lists.size()>0) {
                            if (TextUtils.isEmpty(lists.get(0).getSend_nick_name())) {
                                listda.id_notice_username_tv.setText("" + lists.get(0).getSend_user_id());//主題
                            } else {
                                listda.id_notice_username_tv.setText(lists.get(0).getSend_nick_name());//主題
                            }
                        }
                    }else {
                        if (TextUtils.isEmpty(noticeLists.get(position).getSend_nick_name())) {
                            listda.id_notice_username_tv.setText("" + noticeLists.get(position).getSend_user_id());//主題
                        } else {
                            listda.id_notice_username_tv.setText(noticeLists.get(position).getSend_nick_name());//主題
                        }
                    }
                    // chat_type must be non-null for E messages; B shows an image placeholder, C a
                    // voice placeholder, and any other value the message text.
                    String chat_type=noticeLists.get(position).getChat_type();
                    if(chat_type.equals("B")){
                        listda.id_notice_content_tv.setText("[图片]");
                    }else if(chat_type.equals("C")){
                        listda.id_notice_content_tv.setText("[语音]");
                    }else {
                        listda.id_notice_content_tv.setText(noticeLists.get(position).getNotice_content());//正文
                    }

                }

                // AK to DK are checked apart from the chain above and set their own visibility:
                // the content becomes the title, the body is hidden, the avatar comes from
                // send_user_image or the square loading drawable, and the badge is hidden even
                // when the unread count is non-zero.
                if(notice_type.equals("AK")||notice_type.equals("BK")||notice_type.equals("CK")||notice_type.equals("DK")){
                    listda.id_notice_username_tv.setVisibility(View.VISIBLE);
                    listda.id_notice_username_tv.setText(noticeLists.get(position).getNotice_content());
                    listda.id_notice_content_tv.setVisibility(View.GONE);//正文
                    String imgUrl_image = noticeLists.get(position).getSend_user_image();
                    if (!TextUtils.isEmpty(imgUrl_image)) {
                        ImageLoader.getInstance().displayImage(imgUrl_image, listda.id_notice_userPic_img, options);
                    } else {
                        listda.id_notice_userPic_img.setImageResource(R.drawable.loading_image_square);
                    }
                    listda.id_notice_receive_img.setVisibility(View.GONE);
                }else {
                    // For every other type the avatar comes from the DB_UserSendId row when the
                    // user sent the message, or from the entity otherwise, with default_portrait
                    // for an empty URL; if the lookup finds no row, the image is left unchanged.
                    if(noticeLists.get(position).getIs_Self()) {//自身发出去的
                        DB_UserSendId db_userSendId=new DB_UserSendId(mActivity);
                        List<ChatMessages> lists=db_userSendId.FindBySendId(user.getString("user_id", null),""+noticeLists.get(position).getSend_user_id());
                        if(lists.size()>0) {
                            String imgUrl = lists.get(0).getSend_user_image();
                            if (!TextUtils.isEmpty(imgUrl)) {
                                ImageLoader.getInstance().displayImage(imgUrl, listda.id_notice_userPic_img, options);
                            } else {
                                listda.id_notice_userPic_img.setImageResource(R.drawable.default_portrait);
                            }
                        }
                    }else {//别人发过来的
                        String imgUrl = noticeLists.get(position).getSend_user_image();
                        if (!TextUtils.isEmpty(imgUrl)) {
                            ImageLoader.getInstance().displayImage(imgUrl, listda.id_notice_userPic_img, options);
                        } else {
                            listda.id_notice_userPic_img.setImageResource(R.drawable.default_portrait);
                        }
                    }
                }
                // The time is shown only when create_time is non-empty and the type is not AK to
                // DK, and it is formatted by DateUtils.getTime.
                String lastDate = noticeLists.get(position).getCreate_time();//时间
                Log.e("last_date11",""+lastDate);
                if (!TextUtils.isEmpty(lastDate)) {
                    if(notice_type.equals("AK")||notice_type.equals("BK")||notice_type.equals("CK")||notice_type.equals("DK")){
                        listda.last_date.setVisibility(View.GONE);
                    }else {
                        listda.last_date.setVisibility(View.VISIBLE);
                        listda.last_date.setText(DateUtils.getTime(lastDate));
                    }
                    Log.e("last_date22",""+lastDate);
                }else {
                    listda.last_date.setVisibility(View.GONE);
                }
                break;
        }

        return convertView;
    }


    /**
     * Holder stored as each row's view tag, so recycled rows skip findViewById.
     */
    class ListDa {
        boolean tag;
        TextView id_notice_username_tv;
        TextView id_notice_content_tv, last_date;
        RelativeLayout id_notice_receive_frg;
        TextView id_notice_receive_tv;
        RoundedImageView id_notice_userPic_img;
        Button id_notice_receive_img;
        LinearLayout id_notice_content_layout, id_notice_layout;
        FrameLayout notice_search_frameLayout;
        EditText search_edit;
    }


    class SearchDa {
        EditText search_edit;
    }


    /**
     * Compares create_time as plain strings with the arguments swapped, giving descending order:
     * if notice2's string sorts after notice1's, the result is positive and notice2 comes first.
     * This matches time order only when every timestamp has the same fixed-width format, and a
     * null create_time throws.
     */
    private class NoticeComparator implements Comparator{

        @Override
        public int compare(Object o1, Object o2) {
            ChatMessages notice1=(ChatMessages) o1;
            ChatMessages notice2=(ChatMessages) o2;
            String time1=notice1.getCreate_time();
            String time2=notice2.getCreate_time();
            return time2.compareTo(time1);
        }
    }

    /**
     * Loads the bitmap for the url given to the constructor with ImageLoader's synchronous load on
     * the background thread; the params passed to execute are ignored, and any exception is
     * printed and yields null.
     */
    class DownImage extends AsyncTask<String, Integer, Bitmap> {

        private String url;

        public DownImage(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap bitmap = null;
            try {
                bitmap = ImageLoader.getInstance().loadImageSync(url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }
    }
}
