/*
 * Backs a chat ListView: it sorts a list of ChatMessages by create time, then builds one row per
 * message from a left or right layout, chosen by whether the current user sent it. Each row is
 * filled with text, picture, voice or shared-item content according to the chat type.
 * Long-pressing a text or picture opens one shared PopupWindow. Its first button copies text or
 * saves the picture. Its second button animates the row away, deletes the record through
 * DB_UserChat and removes it from the list. Picture saving runs on a worker thread and reports the
 * written path back through a Handler as a toast, while taps on avatars, pictures and shared items
 * start other screens by intent.
 */
package com.elrovel.www.cf.Adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Activity.SpaceImageDetailActivity;
import com.elrovel.www.cf.Entity.ChatMessages;
import com.elrovel.www.cf.FaceConversionUtil;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.db.DB_UserChat;
import com.elrovel.www.cf.help.DateUtils;
import com.elrovel.www.cf.help.StringUtils;
import com.elrovel.www.cf.help.Toast;
import com.elrovel.www.cf.view.RoundedImageView;
import com.elrovel.www.cf.view.SquareCenterImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    Activity mActivity;
    /**
     * This is the caller's list, sorted in place. Every position handed to the popup, the click
     * handlers and the remove animations indexes into it, so it must hold the same order the rows
     * were built from.
     */
    List<ChatMessages> chatMsgLists;
    LayoutInflater mInflater;
    /**
     * The "user" preferences file; getView reads user_image from it for the current user's avatar.
     */
    private SharedPreferences user;
    /**
     * The popup's two buttons. The long-press handlers relabel copy before each show, and
     * showTextCopyPopWindow rebinds both click listeners on every show.
     */
    private TextView copy;
    private TextView delete;
    /**
     * Built once in initPopWindow and reused for every row, so only one menu can be open at a
     * time.
     */
    private PopupWindow popWin;
    /**
     * Starts as a fresh, unprepared player, so isPlaying is false until startMusic swaps in a
     * created one.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Sorts the caller's list in place by create time before any row is built, so index 0 is the
     * oldest message. It also builds the popup once for the adapter's whole life.
     */
    public ChatMessageAdapter(Activity mActivity, List<ChatMessages> chatMsgLists) {
        super();
        this.mActivity = mActivity;
        this.chatMsgLists = chatMsgLists;
        this.mInflater = LayoutInflater.from(mActivity);
        user = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);
        for(int i=0;i<chatMsgLists.size();i++){
            Log.e("chatMsgLists",chatMsgLists.get(i).toString());
        }
        Collections.sort(chatMsgLists,new ChatComparator());//对这个list集合进行排序
        initPopWindow();
    }

    /**
     * Takes the new list reference, sorts it in place and refreshes. Later position lookups,
     * including those of a menu opened before this call, read the new list.
     */
    public void updateListView(List<ChatMessages> lists){
        this.chatMsgLists = lists;
        Collections.sort(chatMsgLists,new ChatComparator());//对这个list集合进行排序
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return chatMsgLists.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMsgLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it shifts when an earlier message is removed.
        return position;
    }

     /**
      * Inflates the copy/delete menu with no parent; the same window and the same two buttons
      * serve every row.
      */
     private void initPopWindow(){
        View view = LayoutInflater.from(mActivity).inflate(R.layout.chat_item_copy_delete_menu, null, false);
        copy = (TextView) view.findViewById(R.id.chat_copy_menu);
        delete = (TextView) view.findViewById(R.id.chat_delete_menu);
        // The transparent background lets outside touches reach the touch interceptor.
        popWin = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the menu just right of and above the long-pressed view. With NO_GRAVITY the offsets
     * are window coordinates, so a view at (100, 600) puts the menu at (113, 545). Listeners are
     * rebound on each call so they act on this call's row, position, side and kind.
     */
    private void showTextCopyPopWindow(final View parent,int x, int y, final View view, final int position, final Boolean isSelf, final int kind){
        Log.e("popup",parent+"   "+x+"   "+y+"   "+position);
        popWin.showAtLocation(parent, Gravity.NO_GRAVITY,x+13, y-55);
        popWin.setFocusable(true);
        popWin.setOutsideTouchable(true);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWin.isShowing()) { popWin.dismiss();}
                // kind 1 comes from a text long-press and copies the message text. kind 2 comes
                // from a picture long-press and saves the picture, but only when it has a URL.
                if(kind == 1) {
                    ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);// 将文本内容放到系统剪贴板里。
                    cm.setText(chatMsgLists.get(position).getNotice_content());
                }else if(kind == 2){
                    if(!TextUtils.isEmpty(chatMsgLists.get(position).getNotice_url())){
                        saveImage(chatMsgLists.get(position).getNotice_url());
                    }
                }
            }
        });
        // isSelf picks the right- or left-side remove animation. Both end by deleting the database
        // record and removing the item at position from the list.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWin.isShowing()) { popWin.dismiss();}
                if (isSelf) { rightRemoveAnimation(view, position); } else { leftRemoveAnimation(view, position); }
            }
        });

        popWin.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_OUTSIDE dismisses the menu and is consumed. Any other event returns
                // false so the menu's own buttons still receive it.
                boolean isConsumed = false;
                //点击外部隐藏
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                   popWin.dismiss();
                   isConsumed = true;
                }

                return isConsumed;
            }
        });
    }
    /**
     * Rebuilt on every getView call. The same options serve avatars, chat pictures and shared
     * thumbnails, with one placeholder for loading, empty URI and failure. Each target view is
     * reset before loading.
     */
    DisplayImageOptions options;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_image_square) // resource or drawable
                .showImageForEmptyUri(R.drawable.loading_image_square)
                .showImageOnFail(R.drawable.loading_image_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();

        // is_Self chooses the layout here and later the avatar source and the side of the remove
        // animation.
        final ChatMessages chatMessages = chatMsgLists.get(position);
        final boolean is_Self = chatMessages.getIs_Self();
        Log.i("is_Self",""+is_Self);
        View row = null;
        Log.i("convertView","convertView");
        // Every call inflates a new row from the left or right layout and fills a new holder from
        // it; the row is returned at the end.
        if(!is_Self){
            row = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
        }else{
            row = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
        }
            ViewHolder holder = new ViewHolder();
            holder.tv_sendtime = (TextView) row.findViewById(R.id.tv_sendtime);
            holder.tv_chatcontent = (TextView) row.findViewById(R.id.tv_chatcontent);
            holder.tv_time = (TextView) row.findViewById(R.id.tv_time);
            holder.tv_username = (TextView) row.findViewById(R.id.tv_username);
            holder.iv_userhead = (RoundedImageView) row.findViewById(R.id.iv_userhead);
            holder.tv_chatcontentPic = (SquareCenterImageView) row.findViewById(R.id.tv_chatcontentPic);
            holder.share_layout = (LinearLayout) row.findViewById(R.id.share_layout);
            holder.share_content = (TextView) row.findViewById(R.id.share_content);
            holder.share_title = (TextView) row.findViewById(R.id.share_title);
            holder.share_pic = (RoundedImageView) row.findViewById(R.id.share_pic);
            row.setTag(holder);
        //处理聊天正文内容
        if(!TextUtils.isEmpty(chatMessages.getChat_type())){
            if(chatMessages.getChat_type().equals("A")){
                holder.tv_chatcontent.setVisibility(View.VISIBLE);
                holder.tv_chatcontentPic.setVisibility(View.GONE);
                holder.share_layout.setVisibility(View.GONE);
                // The raw content goes through FaceConversionUtil.getExpressionString, and the
                // resulting SpannableString is what the row shows.
                SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mActivity,chatMessages.getNotice_content());
                holder.tv_chatcontent.setText(spannableString);
                // Clears any compound drawable so text rows show no icon.
                holder.tv_chatcontent.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
                holder.tv_time.setText("");
            }else if(chatMessages.getChat_type().equals("B")){
                holder.tv_chatcontent.setVisibility(View.GONE);
                holder.tv_chatcontentPic.setVisibility(View.VISIBLE);
                holder.share_layout.setVisibility(View.GONE);
                // A URL containing "storage" is treated as a local file path. When that file
                // exists the picture view shows the placeholder drawable; when it does not,
                // nothing is set. Any other URL loads through ImageLoader.
                if(StringUtils.containsString(chatMessages.getNotice_url(),"storage")) {
                    File file = new File(chatMessages.getNotice_url());
                    Log.e("filename888",chatMessages.getNotice_url());
                    if(file.exists()) {
                        holder.tv_chatcontentPic.setImageResource(R.drawable.loading_image_square);
                    }
                }else{
                    ImageLoader.getInstance().displayImage(chatMessages.getNotice_url(),holder.tv_chatcontentPic, options);
                }
                holder.tv_time.setText("");
            }else if(chatMessages.getChat_type().equals("C")){
                holder.tv_chatcontent.setVisibility(View.VISIBLE);
                holder.tv_chatcontentPic.setVisibility(View.GONE);
                holder.share_layout.setVisibility(View.GONE);
                // Voice rows keep the text view visible, with a playing icon on its right. The
                // text itself is not set here, and tapping it plays notice_url.
                holder.tv_chatcontent.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.chatto_voice_playing, 0);
            }else if(chatMessages.getChat_type().equals("E")){
                holder.tv_chatcontent.setVisibility(View.GONE);
                holder.tv_chatcontentPic.setVisibility(View.GONE);
                holder.share_layout.setVisibility(View.VISIBLE);
                // Every trend type shows notice_content as the title and related2 as the body.
                // They differ only in the fallback picture used when notice_url is empty. An
                // unlisted trend type leaves the share views unfilled.
                String trend_type = chatMessages.getTrend_type();
                if(trend_type.equals("A")){//项目类型,Notice_content是标题
                    holder.share_title.setText(chatMessages.getNotice_content());
                    holder.share_content.setText(chatMessages.getRelated2());
                    if(!TextUtils.isEmpty(chatMessages.getNotice_url())){
                        ImageLoader.getInstance().displayImage(chatMessages.getNotice_url(),holder.share_pic, options);
                    }else{
                        holder.share_pic.setImageResource(R.drawable.loading_image_square);
                    }
                }else if(trend_type.equals("B")){//动态
                    holder.share_title.setText(chatMessages.getNotice_content());
                    holder.share_content.setText(chatMessages.getRelated2());
                    if(!TextUtils.isEmpty(chatMessages.getNotice_url())){
                        ImageLoader.getInstance().displayImage(chatMessages.getNotice_url(),holder.share_pic, options);
                    }else{
                        holder.share_pic.setImageResource(R.drawable.square_zhaomu);
                    }
                }else if(trend_type.equals("C")){//话题
                    holder.share_title.setText(chatMessages.getNotice_content());
                    holder.share_content.setText(chatMessages.getRelated2());
                    if(!TextUtils.isEmpty(chatMessages.getNotice_url())){
                        ImageLoader.getInstance().displayImage(chatMessages.getNotice_url(),holder.share_pic, options);
                    }else{
                        holder.share_pic.setImageResource(R.drawable.square_tweet);
                    }

                }else if(trend_type.equals("D")){//活动
                    holder.share_title.setText(chatMessages.getNotice_content());
                    holder.share_content.setText(chatMessages.getRelated2());
                    if(!TextUtils.isEmpty(chatMessages.getNotice_url())){
                        ImageLoader.getInstance().displayImage(chatMessages.getNotice_url(),holder.share_pic, options);
                    }else{
                        holder.share_pic.setImageResource(R.drawable.loading_image_square);
                    }

                }else if(trend_type.equals("E")){

                    holder.share_title.setText(chatMessages.getNotice_content());
                    holder.share_content.setText(chatMessages.getRelated2());
                    if(!TextUtils.isEmpty(chatMessages.getNotice_url())) {
                        ImageLoader.getInstance().displayImage(chatMessages.getNotice_url(),holder.share_pic, options);
                    }else{
                        holder.share_pic.setImageResource(R.drawable.loading_image_square);
                    }
                }else if(trend_type.equals("F")){
                    holder.share_title.setText(chatMessages.getNotice_content());
                    holder.share_content.setText(chatMessages.getRelated2());
                    if(!TextUtils.isEmpty(chatMessages.getNotice_url())){
                        ImageLoader.getInstance().displayImage(chatMessages.getNotice_url(),holder.share_pic, options);
                    }else{
                        holder.share_pic.setImageResource(R.drawable.default_portrait);
                    }
                }
            }

            // The first row always shows its time. A later row hides it when its local_time is
            // within 5*60*1000 = 300000 ms of the previous row's, in either direction. For
            // example, 1200000 after 1000000 gives 200000 and hides, while 1400000 gives 400000
            // and shows. The list is ordered by create_time, but this gap uses local_time, which
            // must parse as a long.
            if(position == 0){
                holder.tv_sendtime.setVisibility(View.VISIBLE);
            }else if(Math.abs(Long.parseLong(chatMessages.getLocal_time())- Long.parseLong(chatMsgLists.get(position -1 ).getLocal_time()))< 5*60*1000){
                holder.tv_sendtime.setVisibility(View.GONE);
            }else{
                holder.tv_sendtime.setVisibility(View.VISIBLE);
            }
            //处理日期
            String timeText = DateUtils.fromToday(new Date(Long.parseLong(chatMessages.getLocal_time())));
            holder.tv_sendtime.setText(timeText);
        }


        //处理用户名
        holder.tv_username.setVisibility(View.GONE);
        if(TextUtils.isEmpty(chatMessages.getSend_nick_name())){
            holder.tv_username.setText(chatMessages.getSend_user_id() +"");
        }else{
            holder.tv_username.setText(chatMessages.getSend_nick_name());
        }

        //处理用户头像显示
        if(is_Self){
            ImageLoader.getInstance().displayImage(user.getString("user_image", null),holder.iv_userhead, options);
        }else{
            if(!TextUtils.isEmpty(chatMessages.getSend_user_image())){
                ImageLoader.getInstance().displayImage(chatMessages.getSend_user_image(),holder.iv_userhead, options);
            }else{
                holder.iv_userhead.setImageResource(R.drawable.default_portrait);
            }
        }

        // Tapping the content only plays audio for type C with a non-empty URL; other types ignore
        // the tap.
        holder.tv_chatcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chatMessages.getChat_type().equals("C")) {
                    String url = chatMessages.getNotice_url();
                    Log.i("url", "" + url);
                    if (!TextUtils.isEmpty(url)) {
                        startMusic(url);
                    }
                }
            }
        });

         // Picture and text long-presses open the same menu with kind 2 (save) or kind 1 (copy).
         // Both pass the whole row so that delete animates the full row, not just the pressed
         // child.
         holder.tv_chatcontentPic.setOnLongClickListener(new popMenu(row, position, is_Self, 2));
         holder.tv_chatcontent.setOnLongClickListener(new popUpAction(row,position,is_Self,1));

        holder.iv_userhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Only sender ids of 200000 or more open the profile screen. Own rows send the
                    // stored user_id string parsed as a long; other rows send the sender id.
                    if(chatMessages.getSend_user_id() >= 200000) {
                        Intent intent = new Intent();
                        intent.setAction("android.rioan.cf.toentrepreneur");
                        if(is_Self){
                            intent.putExtra("user_id", Long.parseLong(mActivity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", null)));
                        }else{
                            intent.putExtra("user_id", Long.parseLong(chatMessages.getSend_user_id() + ""));
                        }
                        mActivity.startActivity(intent);
                    }
            }
        });

        // A final copy is kept so the click listener can measure the picture view's on-screen
        // position and size.
        final SquareCenterImageView picView = holder.tv_chatcontentPic;
        holder.tv_chatcontentPic.setOnClickListener(new View.OnClickListener() {
             @Override
                    public void onClick(View v) {
                        // The detail screen gets the URL plus the picture's screen bounds.
                        // overridePendingTransition(0, 0) turns off the default window animation
                        // for this start.
                        if(!TextUtils.isEmpty(chatMessages.getNotice_url())){
                            Intent intent = new Intent(mActivity, SpaceImageDetailActivity.class);
                            intent.putExtra("imageUrl2", chatMessages.getNotice_url());
                            int[] location = new int[2];
                            picView.getLocationOnScreen(location);
                            intent.putExtra("locationX", location[0]);
                            intent.putExtra("locationY", location[1]);
                            intent.putExtra("width", picView.getWidth());
                            intent.putExtra("height", picView.getHeight());
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(0, 0);
                        }
                    }
          });
        // Trend type A opens project details with related1 as proj_id. B and C both open trend
        // comments with related1 as trend_id. D opens activity details with related1 as act_id. E
        // does nothing, and F parses related1 as a long user id for the profile screen.
        holder.share_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String trend_type = chatMessages.getTrend_type();
                        if(trend_type.equals("A")){
                            Intent intent = new Intent();
                            intent.setAction("android.rioan.cf.toprjdetails");
                            intent.putExtra("proj_id", chatMessages.getRelated1());//id
                            mActivity.startActivity(intent);

                        }else if(trend_type.equals("B")){
                            Intent intent = new Intent();
                            intent.setAction("android.rioan.cf.totrendcomt");
                            intent.putExtra("message","message");
                            intent.putExtra("trend_id",chatMessages.getRelated1());//id
                            mActivity.startActivity(intent);
                        }else if(trend_type.equals("C")){
                            Intent intent = new Intent();
                            intent.setAction("android.rioan.cf.totrendcomt");
                            intent.putExtra("message","message");
                            intent.putExtra("trend_id",chatMessages.getRelated1());//id
                            mActivity.startActivity(intent);

                        }else if(trend_type.equals("D")){
                            Intent intent = new Intent();
                            intent.setAction("android.rioan.cf.actionDetails");
                            intent.putExtra("act_id",chatMessages.getRelated1());

                            mActivity.startActivity(intent);

                        }else if(trend_type.equals("E")){

                        }else if (trend_type.equals("F")) {
                            Intent intent = new Intent();
                            intent.setAction("android.rioan.cf.toentrepreneur");
                            intent.putExtra("user_id", Long.parseLong(chatMessages.getRelated1() + ""));
                            mActivity.startActivity(intent);
                        }
                    }
           });
        return  row;
    }

    /**
     * Made with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter. saveImage's worker thread posts what 1 with the saved path so the toast is
     * shown there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what ==1){
                String path = (String)msg.obj;
                if(!TextUtils.isEmpty(path)){
                    Toast.toast(mActivity,"保存在"+path);
                }
            }
        }
    };
    /**
     * Long-press handler for picture messages. It opens the shared menu in save mode, with kind
     * always 2.
     */
    private class popMenu implements View.OnLongClickListener{
        /**
         * view is the whole row, which the remove animation needs. The v passed to onLongClick is
         * the pressed child, and it anchors the menu.
         */
        private View view;
        private int position;
        private Boolean isSelf;
        private int kind;
        public popMenu(View view,int position,Boolean isSelf,int kind){
            this.view = view;
            this.position = position;
            this.isSelf = isSelf;
            this.kind = kind;
        }
        @Override
        public boolean onLongClick(View v) {
            // The first button's label is switched before each show, because the same TextView
            // serves both save and copy.
            copy.setText("保存");
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            Log.e("popwindow",x+"  "+y+"   " +position+"   "+isSelf);
            showTextCopyPopWindow(v, x, y, view,position,isSelf,kind);
            // Returning true consumes the long press, so no click fires on the same touch.
            return true;
        }
    }
    /**
     * Long-press handler for text messages. It opens the shared menu in copy mode, with kind
     * always 1.
     */
    private class popUpAction implements View.OnLongClickListener{
        private View view;
        private int position;
        private Boolean isSelf;
        private int kind;
        public popUpAction(View view,int position,Boolean isSelf,int kind){
            this.view = view;
            this.position = position;
            this.isSelf = isSelf;
            this.kind = kind;
        }
        @Override
        public boolean onLongClick(View v) {
            // Same flow as popMenu, but the shared first button is relabelled for copy mode.
            copy.setText("复制");
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            Log.e("popwindow",x+"  "+y+"   " +position+"   "+isSelf);
            showTextCopyPopWindow(v, x, y, view,position,isSelf,kind);
            return true;
        }
    }
    /**
     * Checks that the external storage directory exists, then downloads on a new thread into
     * <external storage>/file/<DateUtils.getLocalTime()>.png. mkdir creates only that one folder
     * level. If a file with that name already exists, nothing is written, outStream stays null and
     * no toast is sent.
     */
    private void saveImage(final String path){
        if(!Environment.getExternalStorageDirectory().exists()){
            android.widget.Toast.makeText(mActivity, "No SDCard", android.widget.Toast.LENGTH_LONG).show();
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String pathFile = "file";//自定义文件目录
                    String fileName = DateUtils.getLocalTime()+".png";//自定义图片名字
                    OutputStream outStream = null;//自定义输出流文件
                    String pathName = null;
                    try {
                        URL url = new URL(path);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        String SDCard = Environment.getExternalStorageDirectory()+"";
                        // pathName is kept outside the try so the finally block can report it once
                        // the stream is closed.
                        pathName = SDCard + "/" + pathFile+"/" + fileName;
                        File file = new File(pathName);
                        InputStream input = conn.getInputStream();
                        if(file.exists()){
                            System.out.println("exits");
                        }else{
                            String dir = SDCard + "/" + pathFile;//新目录
                            File folderDir = new File(dir);
                           folderDir.mkdir();
                            file.createNewFile();
                            outStream = new FileOutputStream(file);
                            byte[] buffer = new byte[4096];//缓冲区
                            int len = -1;
                            // Copies in 4096-byte chunks until read returns -1 at the end of the
                            // stream, writing only the len bytes each read filled.
                            while ((len = input.read(buffer)) != -1) {
                                outStream.write(buffer, 0, len);
                            }
                            outStream.flush();
                            Log.e("outStream--dir",dir);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // A stream exists only when the copy branch ran. Closing it successfully
                        // is what triggers the path toast, even if the copy loop threw part way.
                        if (outStream != null) {
                            try {
                                //自定义退出操作
                                outStream.close();
                                System.out.println("outStream--success");
                                Message msg = new Message();
                                msg.what=1;
                                msg.obj=pathName;
                                mHandler.sendMessage(msg);
                            } catch (IOException e) {
                                System.out.println("fail");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }
    private void downLoadFile(final String path){
        if(!Environment.getExternalStorageDirectory().exists()){
            android.widget.Toast.makeText(mActivity, "No SDCard", android.widget.Toast.LENGTH_LONG).show();
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String pathFile = "file";//自定义文件目录
                    String fileName = DateUtils.getLocalTime()+".mp3";
                    OutputStream outStream = null;
                    try {
                        URL url = new URL(path);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        String SDCard = Environment.getExternalStorageDirectory()+"";
                        String pathName = SDCard + "/" + pathFile+"/" + fileName;
                        File file = new File(pathName);
                        InputStream input = conn.getInputStream();
                        if(file.exists()){
                            System.out.println("exits");
                        }else{
                            String dir = SDCard + "/" + pathFile;//新目录
                            File folderDir = new File(dir);
                            folderDir.mkdir();
                            file.createNewFile();
                            outStream = new FileOutputStream(file);
                            byte[] buffer = new byte[4096];//缓冲区
                            int len = -1;
                            while ((len = input.read(buffer)) != -1) {
                                outStream.write(buffer, 0, len);
                            }
                            outStream.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (outStream != null) {
                            try {
                                //自定义退出操作
                                outStream.close();
                                System.out.println("success");
                            } catch (IOException e) {
                                System.out.println("fail");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }
    /**
     * MediaPlayer.create is a static call that returns a new, already prepared player. The earlier
     * player is stopped if it is still playing, then replaced. Any exception, including one from a
     * failed create, is caught and printed.
     */
    private void startMusic(String path){
        try {
                if(mMediaPlayer.isPlaying()){
                    mMediaPlayer.stop();
                }
            mMediaPlayer = MediaPlayer.create(mActivity,Uri.parse(path));

                // create has already prepared the player, so playback starts right away.
                mMediaPlayer.start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Plays the right-side remove animation on the row. When it ends, the row is hidden, its
     * database record is deleted, and the list item at position is removed before the list
     * refreshes.
     */
    private void rightRemoveAnimation(final View view, final int position) {
        final Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.chatto_remove_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Alpha 0 keeps the row invisible until notifyDataSetChanged rebuilds the rows.
                view.setAlpha(0);
                DB_UserChat db_userChat = new DB_UserChat(mActivity);
                // The record is matched by receiver id, sender id and content, all passed as
                // strings. They must be read before remove shifts later items down one index.
                db_userChat.DeleteLocalOneNotice("" + chatMsgLists.get(position).getRecv_user_id(), ""+chatMsgLists.get(position).getSend_user_id(), chatMsgLists.get(position).getNotice_content());
                chatMsgLists.remove(position);
                notifyDataSetChanged();
                animation.cancel();
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Same steps as rightRemoveAnimation with the left-side animation. The value returned by
     * DeleteLocalOneNotice is only logged.
     */
    private void leftRemoveAnimation(final View view, final int position) {
        final Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.chatfrom_remove_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation a) {
                view.setAlpha(0);
                DB_UserChat db_userChat = new DB_UserChat(mActivity);
                int id = db_userChat.DeleteLocalOneNotice("" + chatMsgLists.get(position).getRecv_user_id(), ""+chatMsgLists.get(position).getSend_user_id(), chatMsgLists.get(position).getNotice_content());
                Log.e("delete_notice_id",""+id);
                chatMsgLists.remove(position);
                notifyDataSetChanged();
                animation.cancel();
            }
        });
        view.startAnimation(animation);
    }

    private void performDismiss(final View dismissView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 0).setDuration(150);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                DB_UserChat db_userChat = new DB_UserChat(mActivity);
                int id = db_userChat.DeleteLocalOneNotice("" + chatMsgLists.get(dismissPosition).getRecv_user_id(), ""+chatMsgLists.get(dismissPosition).getSend_user_id(), chatMsgLists.get(dismissPosition).getNotice_content());
                Log.e("delete_notice_id",""+id);
                chatMsgLists.remove(dismissPosition);
                notifyDataSetChanged();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });
    }

    /**
     * A raw Comparator that casts both sides to ChatMessages and orders them by getCreate_time's
     * compareTo, ascending. The constructor and updateListView both sort with it, so rows and
     * positions follow this order.
     */
    private class ChatComparator implements Comparator{
        @Override
        public int compare(Object lhs, Object rhs) {
            ChatMessages one = (ChatMessages)lhs;
            ChatMessages other = (ChatMessages)rhs;
            return one.getCreate_time().compareTo(other.getCreate_time());//按时间排序
        }
    }

    /**
     * Holds the views one row needs. It is filled right after inflation and stored as the row's
     * tag. tv_time is cleared for text and picture rows, and the share_* fields are used only by
     * type E rows.
     */
    static class ViewHolder {
        public TextView tv_sendtime;
        public TextView tv_time;
        public TextView tv_username;
        public RoundedImageView iv_userhead;
        public TextView tv_chatcontent;
        public SquareCenterImageView tv_chatcontentPic;
        private LinearLayout share_layout;
        private RoundedImageView share_pic;
        private TextView share_content;
        private TextView share_title;
    }
}
