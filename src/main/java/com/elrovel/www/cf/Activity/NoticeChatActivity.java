/*
 * Shows one conversation stored in the local chat table between recv_user_id and send_user_id,
 * both read from the launching intent. loadChat is the one refresh path: it rereads the newest
 * page*PAGE_SIZE rows of notice type "E", marks unread rows as read and hands the new list to the
 * adapter. onCreate, send, onRefresh and the broadcast receiver each call it and then pick the
 * scroll position. Text or Base64 images go to "chat.send", and a message is inserted locally as
 * is_self only after the server answers with "AAAAAAA". The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.elrovel.www.cf.Activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.elrovel.www.cf.Adapter.ChatMessageAdapter;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.ChatMessages;
import com.elrovel.www.cf.Entity.Constants;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.db.DB_UserChat;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.DateUtils;
import com.elrovel.www.cf.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天页面: 与send_user_id的对话, 最新的消息在底部, 下拉加载更早的消息
 */
public class NoticeChatActivity extends BaseActivity implements XListView.IXListViewListener {
    private static final int PHOTO_PICKED = 1;
    private static final int PAGE_SIZE = 20;
    private XListView chat_listView;
    private EditText chat_edit;
    private ChatMessageAdapter chatAdapter;
    List<ChatMessages> chatLists = new ArrayList<ChatMessages>();
    private String recv_user_id;
    private String send_user_id;
    /**
     * One-based count of loaded pages; it only grows, so each pull-down widens the window loadChat
     * reads instead of fetching a separate page.
     */
    private int page = 1;
    SharedPreferences user;
    private chatReceiver myChatReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notice_chat);
        BarTintManager.addbar(this);
        user = getSharedPreferences("user", MODE_PRIVATE);
        recv_user_id = getIntent().getStringExtra("recv_user_id");
        send_user_id = getIntent().getStringExtra("send_user_id");
        ((TextView) findViewById(R.id.chat_title)).setText(Constants.user_chat_name);
        chat_edit = (EditText) findViewById(R.id.chat_edit);
        chat_listView = (XListView) findViewById(R.id.chat_listView);
        chat_listView.setDividerHeight(0);
        chat_listView.setPullLoadEnable(false);
        chat_listView.setPullRefreshEnable(true);
        chat_listView.setXListViewListener(this);
        // The adapter must exist before loadChat runs, because loadChat pushes its result through
        // chatAdapter.updateListView.
        chatAdapter = new ChatMessageAdapter(this, chatLists);
        chat_listView.setAdapter(chatAdapter);
        loadChat();
        // Scrolls to the end of the list so that the newest message, which sits at the bottom, is
        // visible on open.
        chat_listView.setSelection(chatAdapter.getCount());
        myChatReceiver = new chatReceiver();
        registerReceiver(myChatReceiver, new IntentFilter("com.elrovel.chatReceiver"));
    }

    /**
     * 读取最新的page页消息并标记为已读
     */
    private void loadChat() {
        DB_UserChat db_userChat = new DB_UserChat(this);
        // The row count grows with page: page 1 asks for 20 rows and page 3 for 60, so older
        // messages appear above the ones already shown.
        chatLists = db_userChat.getAllNoticeItems(recv_user_id, send_user_id, "E", 1, page * PAGE_SIZE);
        // Each message still unread for this pair is updated by its server notice id, so opening
        // or refreshing the chat clears it.
        for (ChatMessages unRead : db_userChat.FindUnReadNotice(recv_user_id, send_user_id)) {
            db_userChat.UpdateOneNotice(recv_user_id, "" + unRead.getNet_notice_id());
        }
        chatAdapter.updateListView(chatLists);
    }

    public void go(View view) {
        switch (view.getId()) {
            // The back button goes through onBackPressed, so both ways of leaving send the update
            // broadcast.
            case R.id.chat_back:
                onBackPressed();
                break;
            case R.id.chat_send:
                // Empty input sends nothing and leaves the field as it is.
                if (!TextUtils.isEmpty(chat_edit.getText().toString())) {
                    send("A", chat_edit.getText().toString(), "");
                }
                break;
            case R.id.chat_pic:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTO_PICKED);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data is ignored; decode or encode errors are printed and no
        // message is sent.
        if (requestCode == PHOTO_PICKED && resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                // Images go as type "B" with empty content and the picture as a Base64 JPG in img.
                send("B", "", Register2.imgToBase64("", bitmap, "JPG"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送一条消息(A文字, B图片), 成功后存为自己发出的消息
     */
    private void send(String chat_type, String content, String img) {
        try {
            Asycn asycn = new Asycn();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", user.getString("user_id", ""));
            jsonObject.put("user_session", user.getString("user_session", ""));
            // In the request the receiver is the other party, the one this screen stores as
            // send_user_id.
            jsonObject.put("recv_user_id", send_user_id);
            jsonObject.put("chat_type", chat_type);
            jsonObject.put("notice_content", content);
            jsonObject.put("img", img);
            asycn.setPost("post");
            asycn.request(this, jsonObject, "chat.send");
            // get() blocks until the request task finishes; a null result or any other errcode
            // stores nothing and keeps the typed text.
            String result = asycn.execute("").get();
            if (result != null) {
                JSONObject json = new JSONObject(result);
                if (json.getString("errcode").equals("AAAAAAA")) {
                    JSONObject data = json.getJSONObject("data");
                    ContentValues values = new ContentValues();
                    values.put("recv_user_id", recv_user_id);
                    values.put("notice_type", "E");
                    values.put("chat_type", chat_type);
                    values.put("notice_content", content);
                    values.put("notice_url", data.getString("notice_url"));
                    values.put("send_user_id", send_user_id);
                    // The row keeps the user pair and notice type "E" that loadChat queries, so
                    // the reload below shows it; the flags mark it received and read, and is_self
                    // marks it as the user's own.
                    values.put("Is_Receive", "true");
                    values.put("Is_Read", "true");
                    values.put("Is_Pushed", "true");
                    values.put("create_time", data.getString("create_time"));
                    values.put("net_notice_id", data.getString("notice_id"));
                    values.put("local_time", DateUtils.getLocalTime());
                    values.put("is_self", true);
                    new DB_UserChat(this).Insert(values);
                    chat_edit.setText("");
                    loadChat();
                    chat_listView.setSelection(chatAdapter.getCount());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下拉加载更早的一页
     */
    @Override
    public void onRefresh() {
        // Widens the window by PAGE_SIZE; selection 0 then keeps the view at the top, where the
        // older rows were added.
        page++;
        loadChat();
        chat_listView.stopRefresh();
        chat_listView.setRefreshTime("刚刚");
        chat_listView.setSelection(0);
    }

    /**
     * Never triggered, since onCreate disables pull-up loading.
     */
    @Override
    public void onLoadMore() {
    }

    // 收到新消息时刷新
    private class chatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChat();
            chat_listView.setSelection(chatAdapter.getCount());
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the "com.elrovel.updateNoticeReceiver" broadcast before leaving, after this screen
        // has marked messages as read.
        Intent intent = new Intent();
        intent.setAction("com.elrovel.updateNoticeReceiver");
        sendBroadcast(intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregisterReceiver throws for a receiver that
        // is not registered, so this must run exactly once.
        unregisterReceiver(myChatReceiver);
        super.onDestroy();
    }
}
