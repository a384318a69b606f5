/*
 * Keeps one shared TCP connection to a chat server open while the app is in the foreground, and
 * stores the notices it receives in local databases. When Constants.isActive is false and a
 * user_id is stored, onResume reports a foreground login over HTTP, opens the socket on a worker
 * thread and fetches pending notices. The socket thread sends an online line, then posts message 1
 * so the handler starts a reader thread; each line read comes back as message 2, which is parsed,
 * saved to the chat or system-notice tables, and announced by broadcasts. When the app leaves the
 * foreground, onStop sends an offline line and closes the socket; a logout broadcast does the same
 * through message 3. The socket, reader and run flag are static, so every instance of every
 * subclass shares one connection, and Constants.isActive controls when it is rebuilt.
 */
package com.elrovel.www.cf.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Constants;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.db.DB_SystemNotice;
import com.elrovel.www.cf.db.DB_UserChat;
import com.elrovel.www.cf.db.DB_UserSendId;
import com.elrovel.www.cf.help.DateUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends Activity {

    /**
     * Registered in onCreate and unregistered in onDestroy, so each live activity instance holds
     * its own receiver for the logout action.
     */
    private logoutReceiver myLogoutReceiver;
    /**
     * Filled only in message 3, where the "old_user" preferences supply the key sent in the
     * offline line.
     */
    private SharedPreferences oldUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myLogoutReceiver = new logoutReceiver();
        IntentFilter filter = new IntentFilter();
        // Each instance registers separately, so one logout broadcast reaches every activity that
        // has not yet been destroyed.
        filter.addAction("com.elrovel.logoutBaseReceiver");
        registerReceiver(myLogoutReceiver, filter);
    }
    private class logoutReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Hands the logout off to the handler, so the offline write and the socket teardown
            // run in message 3 on the handler's thread, not in the receiver.
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("isAppOnForeground-Resume",isAppOnForeground()+"  "+Constants.isActive);
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);

        Log.e("isAppOnForeground-Resume_user_id",user.getString("user_id", null)+"");

        // Constants.isActive is false after onStop, after a logout, or after a failed connect.
        // Only then does this block run, so moving between the app's own activities does not
        // reconnect.
        if(!Constants.isActive){//判断是否本应用从后台重新回到前台

            if(user.getString("user_id", null)!=null){//应用在前台上线自己的id
                // Both calls start their own threads and return at once, so isActive is set true
                // before the socket exists. If connecting fails, initSocket posts a reset to
                // false, and the next onResume tries again.
                foreGroundThread();
                initSocket();
                Constants.isActive = true;
                isRun = true;
                // Records which user this connection was opened for.
                Constants.oldUserId = user.getString("user_id", null);
            }

            // Pending notices are fetched only on a reconnect, under the same user_id condition,
            // so a plain resume does not download them again.
            if (user.getString("user_id", null) != null){
                getNoticeFromService();//在登陆后初始化数据库
            }

        }
        // Sent on every resume, whether or not a reconnect happened, so listeners refresh what
        // they show each time an activity becomes visible.
        Intent intent = new Intent();
        intent.setAction("com.elrovel.updateNoticeReceiver");
        sendBroadcast(intent);

    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.e("isAppOnForeground-onStop",isAppOnForeground()+"  "+Constants.isActive);

        // isAppOnForeground still reports true when one of the app's activities stops because
        // another takes over. The connection is torn down only when the whole process has left the
        // foreground and a socket is open.
        if(!isAppOnForeground() && mSocket != null){//判断是否本应用从前台到后台

            SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
            if(user.getString("user_id", null)!=null){//本应用在后台时，以后台状态上线

                // Reports the background state over HTTP on its own thread. This runs in parallel
                // with the socket teardown below.
                backGroundThread();

            }

            try {

                // The offline line has the form "login.offline user_id <id>" ended by CRLF. flush
                // is required because BufferedWriter holds the text until its buffer fills.
                if(mSocket.isConnected() && user.getString("user_id", null)!=null&& !mSocket.isOutputShutdown()){
                    Log.e("socket_str", "login.offline ");
                    OutputStreamWriter  osw = new OutputStreamWriter(mSocket.getOutputStream());
                    BufferedWriter writer = new BufferedWriter(osw);
                    writer.write("login.offline user_id " + user.getString("user_id",null)+"\r\n");
                    writer.flush();
                }
                // The flags are cleared before closing. A false isRun ends the reader loop, and
                // closing the reader and socket makes a blocked readLine throw, which the reader
                // thread catches. A false isActive makes the next onResume reconnect.
                Constants.isActive = false;
                isRun = false;
                handler.removeCallbacks(runnableSocket);
                mSocket.shutdownOutput();
                mSocket.shutdownInput();
                mReader.close();
                mSocket.close();
                // Nulling both lets initSocket build a fresh socket and reader. If an exception is
                // thrown before this point, they stay set, and initSocket reuses any non-null
                // ones.
                mReader = null;
                mSocket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void onDestroy() {
        // The null check and reset keep a second call from unregistering the same receiver twice.
        if (myLogoutReceiver != null) {
            unregisterReceiver(myLogoutReceiver);
            myLogoutReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Wraps the socket's input as UTF-8 lines. It is static and shared like mSocket, and is null
     * whenever no connection is open.
     */
    protected static BufferedReader mReader;

    /**
     * Reader thread running runnableSocket. Each message 1 creates a new one.
     */
    private Thread threadSocket = null;

    /**
     * Thread that opens the socket and sends the online line.
     */
    private Thread thread;

    /**
     * One connection shared by all instances. It is null between a teardown and the next
     * initSocket.
     */
    private static Socket mSocket;

    /**
     * Loop condition for runnableSocket. onResume sets it true after starting the connect, and
     * teardown sets it false.
     */
    private static Boolean isRun = false;

    private Vibrator vibrator;

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper. Worker
     * threads use it to get results back: 1 starts the reader, 2 carries one received line, and 3
     * performs a logout.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

           switch (msg.what) {

                case 1:

                    // Reading starts only after initSocket has sent the online line, because it
                    // posts message 1 only after that write.
                    threadSocket = new Thread(runnableSocket);
                    threadSocket.start();

                    //使用线程来读取消息
                    break;
                case 2:

                    // One trimmed line from the server, expected to be a JSON object.
                    String content = (String) msg.obj;
                    if (!TextUtils.isEmpty(content)){

                        try {

                        SharedPreferences user = getSharedPreferences ("user", MODE_PRIVATE);

                        DB_SystemNotice db_sysNotice = new DB_SystemNotice(BaseActivity.this);

                        DB_UserChat db_userChat = new DB_UserChat(BaseActivity.this);

                        DB_UserSendId db_userChatId = new DB_UserSendId(BaseActivity.this);

                                JSONObject json = new JSONObject(content);

                                // get throws if "data" is absent. The exception is caught below,
                                // so such a line stores nothing and sends no broadcast.
                                if (!TextUtils.isEmpty(json.get("data")+"")){

                                    //播放提示音
                                    if (user.getBoolean("is_music_can",false)){
                                        MediaPlayer mPlayer;
                                        mPlayer = MediaPlayer.create(BaseActivity.this, R.raw.popsound);
                                        mPlayer.setLooping(false);
                                        mPlayer.start();
                                    }
                                    //震动提醒
                                    if (user.getBoolean("is_vibrate_can",false)){
                                        //获取系统震动服务
                                        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                                        //延迟200毫秒, 震动500毫秒。
                                        long [] pattern = {200,500};
                                        //-1 不重复，非-1为从pattern的指定下标开始重复。
                                        vibrator.vibrate(pattern,-1);
                                    }

                            // Throws if "data" is not a JSON object. That also ends the whole
                            // message in the catch below, after the alert has already played.
                            JSONObject noticeJson = json.getJSONObject("data");

                                // Notices of type "E" go to the chat tables, and every other type
                                // goes to the system-notice table. Each getString throws when a
                                // key is missing, so one absent field drops the whole notice.
                                if ("E".equals(noticeJson.getString("notice_type"))){

                                    ContentValues notice = new ContentValues();
                                    notice.put("recv_user_id",noticeJson.getString("recv_user_id"));
                                    notice.put("notice_type",noticeJson.getString("notice_type"));
                                    notice.put("chat_type",noticeJson.getString("chat_type"));
                                    notice.put("notice_content",noticeJson.getString("notice_content"));
                                    notice.put("notice_url",noticeJson.getString("notice_url"));
                                    notice.put("send_user_id", noticeJson.getString("send_user_id"));//发送者id
                                    notice.put("send_nick_name", noticeJson.getString("send_nick_name"));
                                    notice.put("send_user_image",noticeJson.getString("send_user_image"));
                                    notice.put("related1",noticeJson.getString("related1"));
                                    notice.put("related2",noticeJson.getString("related2"));
                                    notice.put("related3",noticeJson.getString("related3"));
                                    notice.put("related4",noticeJson.getString("related4"));
                                    notice.put("related5",noticeJson.getString("related5"));
                                    notice.put("related6",noticeJson.getString("related6"));
                                    notice.put("Is_Receive",noticeJson.getString("is_receive"));
                                    notice.put("Is_Read",noticeJson.getString("is_read"));
                                    notice.put("Is_Pushed",noticeJson.getString("is_pushed"));
                                    notice.put("create_time",noticeJson.getString("create_time"));
                                    notice.put("net_notice_id",noticeJson.getString("notice_id"));
                                    notice.put("trend_type",noticeJson.getString("trend_type"));
                                    // Stamps the time this device received the notice, separate
                                    // from the server's create_time.
                                    notice.put("local_time",DateUtils.getLocalTime());
                                    notice.put("is_self",false);//代表是不是自己发送的消息


                                    // DB_UserSendId gets at most one row per pair of current user
                                    // and sender, while DB_UserChat below gets every message.
                                    if (!db_userChatId.isHaveSomeOne(user.getString("user_id", null), noticeJson.getString("send_user_id"))) {//需要进行数据库的判定,查询数据库中是否包含这个人，如果没有包含，则加入到数据库中
                                        db_userChatId.Insert(notice);
                                    }

                                    db_userChat.Insert(notice);

                                }else {

                                    // Same fields as the chat branch, but stored only in the
                                    // system-notice table. No sender row is kept.
                                    ContentValues notice = new ContentValues();
                                    notice.put("recv_user_id",noticeJson.getString("recv_user_id"));
                                    notice.put("notice_type",noticeJson.getString("notice_type"));
                                    notice.put("chat_type",noticeJson.getString("chat_type"));
                                    notice.put("notice_content",noticeJson.getString("notice_content"));
                                    notice.put("notice_url",noticeJson.getString("notice_url"));
                                    notice.put("send_user_id",noticeJson.getString("send_user_id"));//发送者id
                                    notice.put("send_nick_name",noticeJson.getString("send_nick_name"));
                                    notice.put("send_user_image",noticeJson.getString("send_user_image"));
                                    notice.put("related1",noticeJson.getString("related1"));
                                    notice.put("related2",noticeJson.getString("related2"));
                                    notice.put("related3",noticeJson.getString("related3"));
                                    notice.put("related4",noticeJson.getString("related4"));
                                    notice.put("related5",noticeJson.getString("related5"));
                                    notice.put("related6",noticeJson.getString("related6"));
                                    notice.put("Is_Receive",noticeJson.getString("is_receive"));
                                    notice.put("Is_Read",noticeJson.getString("is_read"));
                                    notice.put("Is_Pushed",noticeJson.getString("is_pushed"));
                                    notice.put("create_time",noticeJson.getString("create_time"));
                                    notice.put("trend_type",noticeJson.getString("trend_type"));
                                    notice.put("net_notice_id",noticeJson.getString("notice_id"));
                                    notice.put("local_time",DateUtils.getLocalTime());
                                    notice.put("is_self",false);//代表是不是自己发送的消息

                                    db_sysNotice.Insert(notice);

                                }
                                // Both broadcasts go out after every stored notice, whichever
                                // table it went to.
                                Intent updateIntent = new Intent();
                                updateIntent.setAction("com.elrovel.updateNoticeReceiver");
                                sendBroadcast(updateIntent);

                                Intent chatIntent = new Intent();
                                chatIntent.setAction("com.elrovel.chatReceiver");
                                sendBroadcast(chatIntent);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    break;
                case 3:
                    //注销时通知服务器下线并关闭socket
                    try {
                        Log.e("socket_user_logout", "logout_server");
                        // Logout sends the offline line with "user_key" from the "old_user"
                        // preferences, not with user_id from "user".
                        oldUser = getSharedPreferences ("old_user", MODE_PRIVATE);

                        if(mSocket.isConnected() && oldUser.getString("old_user_key", null)!=null&& !mSocket.isOutputShutdown()){
                            Log.e("socket_str_oldUser", "login.offline ");
                            OutputStreamWriter osw = new OutputStreamWriter(mSocket.getOutputStream());
                            BufferedWriter writer = new BufferedWriter(osw);
                            writer.write("login.offline user_key " + oldUser.getString("old_user_key",null)+"\r\n");
                            writer.flush();
                        }

                        // Same teardown and ordering as in onStop. Afterwards the next onResume
                        // reconnects if a user_id is stored again.
                        Constants.isActive = false;
                        isRun = false;
                        handler.removeCallbacks(runnableSocket);
                        mSocket.shutdownOutput();
                        mSocket.shutdownInput();
                        mReader.close();
                        mSocket.close();
                        mReader = null;
                        mSocket = null;

                        } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;
            }
        }

    };

    private void initSocket(){
        // Connecting and writing run on a worker thread because Android does not allow network
        // calls on the main thread, and the Socket constructor blocks until connected.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    SharedPreferences user = getSharedPreferences ("user", MODE_PRIVATE);

                    // Reuses a socket or reader left over from an earlier connection if either is
                    // still non-null.
                    if (mSocket == null)
                    {
                        mSocket = new Socket("voice.example",8898);
                    }

                    if (mReader == null)
                    {
                        mReader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "utf-8"));

                    }
                    // Turns off Nagle batching so short command lines are sent at once.
                    mSocket.setTcpNoDelay(true);


                    if(mSocket.isConnected() && !mSocket.isOutputShutdown()){
                        OutputStreamWriter  osw = new OutputStreamWriter(mSocket.getOutputStream());
                        BufferedWriter writer = new BufferedWriter(osw);
                        // The online line has the form "login.online user_id <id>" ended by CRLF.
                        writer.write("login.online user_id " + user.getString("user_id",null)+"\r\n");

                        writer.flush();
                        Log.e("socket_str", "login.online ");

                        // Message 1 is posted only when the online line was written, so the reader
                        // never starts on a socket that failed here.
                        Message msg = new Message();
                        msg.what=1;
                        handler.sendMessage(msg);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // The reset is posted to the main thread, where onResume reads isActive, so
                    // the next resume retries the connection.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Constants.isActive = false;//连接失败，回到前台时重连
                        }
                    });
                }
            }
        });
        thread.start();
    }

    int socketCount = 0;

    /**
     * Loops while isRun is true, reading one line at a time with a blocking readLine. Each
     * non-null line is trimmed and passed to the handler as message 2. Any exception, such as the
     * one a teardown causes by closing the socket, ends the loop and the thread.
     */
    private Runnable runnableSocket = new Runnable() {

        @Override
        public void run() {

            try {

                while (isRun){

                    if (mSocket.isConnected()&& !mSocket.isInputShutdown()){
                        String content;
                        // readLine returns null at end of stream. In that case no message is sent
                        // and the loop checks again.
                        if(mSocket.getInputStream() != null && ((content = mReader.readLine())!= null) ){

                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = content.trim();
                            handler.sendMessage(msg);
                            Log.e("content", content);

                        }
                    }
                }

            }catch (Exception e) {

                e.printStackTrace();
            }

        }
    };

    /**
     * Returns true only when the running process whose name equals the package name has foreground
     * importance. It returns false when the process list is null or no entry matches.
     */
    public boolean isAppOnForeground() {

        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a user.login request on a new thread with type_online "B", and otherwise builds the
     * same fields as foreGroundThread. It waits for the reply with get() on that thread, and with
     * a matching errcode the reply is only logged.
     */
    private void backGroundThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Asycn asycn = new Asycn();

                JSONObject jsonObject = new JSONObject();

                TelephonyManager tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                // Device identifier from TelephonyManager, sent as the "device" field.
                final  String deviceId = tm.getDeviceId();// imei;
                SharedPreferences user = getSharedPreferences ("user", MODE_PRIVATE);

                try {
                    jsonObject.put("type_online","B");
                    jsonObject.put("type_login","B");
                    jsonObject.put("device",deviceId);
                    jsonObject.put("push_app","B");
                    jsonObject.put("push_product","B");
                    jsonObject.put("user_id",user.getString("user_id", ""));
                    // When the stored nick_name equals the user_id, an empty nick_name is sent
                    // instead.
                    if( user.getString("user_id", "").equals(user.getString("nick_name", ""))){
                        jsonObject.put("nick_name","");
                    }else  {
                        jsonObject.put("nick_name", user.getString("nick_name", ""));
                    }

                    // The client id from the push SDK is sent so the server can address this
                    // device.
                    jsonObject.put("push_token", PushManager.getInstance().getClientid(BaseActivity.this));
                    asycn.request(BaseActivity.this,jsonObject,"user.login");

                    String result = asycn.execute("").get();

                    if (result != null){
                        JSONObject json = new JSONObject(result);
                        // The reply counts only when errcode equals the literal checked here. Any
                        // other code, or a null result, is ignored.
                        if (json.get("errcode").toString().equals("AAAAAAA")){
                            Log.e("baseActivity", "前台进后台");
                            Log.e("baseActivity-result", result.toString());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the same user.login request with type_online "A". With a matching errcode, it
     * overwrites the stored user_id and user_session with the values from the reply's "data".
     */
    private void foreGroundThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Asycn asycn = new Asycn();

                JSONObject jsonObject = new JSONObject();

                TelephonyManager tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                final  String deviceId = tm.getDeviceId();// imei;
                SharedPreferences user = getSharedPreferences ("user", MODE_PRIVATE);

                try {
                    jsonObject.put("type_online","A");
                    jsonObject.put("type_login","B");
                    jsonObject.put("device",deviceId);
                    jsonObject.put("push_app","B");
                    jsonObject.put("push_product","B");
                    jsonObject.put("user_id",user.getString("user_id", ""));
                    if( user.getString("user_id", "").equals(user.getString("nick_name", ""))){
                        jsonObject.put("nick_name","");
                    }else  {
                        jsonObject.put("nick_name", user.getString("nick_name", ""));
                    }

                    jsonObject.put("push_token", PushManager.getInstance().getClientid(BaseActivity.this));
                    asycn.request(BaseActivity.this,jsonObject,"user.login");

                    String result = asycn.execute("").get();

                    if (result != null){
                        JSONObject json = new JSONObject(result);
                        if (json.get("errcode").toString().equals("AAAAAAA")){
                            Log.e("baseActivity", "后台进前台");
                            Log.e("baseActivity-result", result.toString());
                            JSONObject data = (JSONObject) json.get("data");

                            SharedPreferences.Editor editor = user.edit();
                            // getString throws if the reply has no user_id or user_session, which
                            // skips the whole write in the catch.
                            editor.putString("user_id", data.getString("user_id"));
                            editor.putString("user_session", data.getString("user_session"));
                            // commit writes the preferences synchronously on this worker thread.
                            editor.commit();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Requests user.chat_list for the stored user and session on a new thread. Each returned
     * notice is stored by the same rules as message 2, and the two broadcasts are sent once after
     * the loop.
     */
    private void getNoticeFromService(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Asycn asycn = new Asycn();

                JSONObject jsonObject = new JSONObject();

                SharedPreferences user = getSharedPreferences ("user", MODE_PRIVATE);
                Log.i("user_session", "" + user.getString("user_session", null));

                try {
                    if (user.getString("user_id", null) != null){
                        Log.i("poken", "poken");
                        jsonObject.put("type","A");
                        jsonObject.put("user_id",user.getString("user_id",null));
                        jsonObject.put("user_session", user.getString("user_session", null));
                        asycn.request(BaseActivity.this, jsonObject,"user.chat_list");

                        // Blocks this worker thread until the request completes.
                        String result = asycn.execute("").get();

                        DB_SystemNotice db_sysNotice = new DB_SystemNotice(BaseActivity.this);

                        DB_UserChat db_userChat = new DB_UserChat(BaseActivity.this);

                        DB_UserSendId db_userChatId = new DB_UserSendId(BaseActivity.this);

                        if (result != null) {
                            JSONObject json = new JSONObject(result);
                            // Notices are stored only when errcode matches the literal. Otherwise
                            // nothing is stored and nothing is broadcast.
                            if (json.get("errcode").equals("AAAAAAA")) {
                                JSONArray notices = json.getJSONArray("data");
                                if (!"".equals(notices)) {
                                    // An empty array stores nothing, but the broadcasts below are
                                    // still sent.
                                    for (int i = 0; i < notices.length(); i++) {

                                        // A non-object element or a missing field throws and ends
                                        // the loop in the outer catch. Notices already inserted
                                        // stay in the tables, and no broadcast is sent.
                                        JSONObject noticeJson = (JSONObject) notices.get(i);
                                        Log.i("jsonObject1", noticeJson.toString());

                                        if ("E".equals(noticeJson.getString("notice_type"))) {

                                            ContentValues notice = new ContentValues();
                                            notice.put("recv_user_id", noticeJson.getString("recv_user_id"));
                                            notice.put("notice_type", noticeJson.getString("notice_type"));
                                            notice.put("chat_type", noticeJson.getString("chat_type"));
                                            notice.put("notice_content", noticeJson.getString("notice_content"));
                                            notice.put("notice_url", noticeJson.getString("notice_url"));
                                            notice.put("send_user_id", noticeJson.getString("send_user_id"));//发送者id
                                            notice.put("send_nick_name", noticeJson.getString("send_nick_name"));
                                            notice.put("send_user_image", noticeJson.getString("send_user_image"));
                                            notice.put("Is_Receive", noticeJson.getString("is_receive"));
                                            notice.put("Is_Read", noticeJson.getString("is_read"));
                                            notice.put("Is_Pushed", noticeJson.getString("is_pushed"));
                                            notice.put("create_time", noticeJson.getString("create_time"));
                                            notice.put("net_notice_id", noticeJson.getString("notice_id"));
                                            notice.put("local_time", DateUtils.getLocalTime());
                                            notice.put("is_self", false);//代表是不是自己发送的消息
                                            notice.put("related1", noticeJson.getString("related1"));
                                            notice.put("related2", noticeJson.getString("related2"));
                                            notice.put("related3", noticeJson.getString("related3"));
                                            notice.put("related4", noticeJson.getString("related4"));
                                            notice.put("related5", noticeJson.getString("related5"));
                                            notice.put("related6", noticeJson.getString("related6"));
                                            notice.put("trend_type", noticeJson.getString("trend_type"));

                                            // As in message 2, the sender is added to the per-user
                                            // sender table only on first contact, while every
                                            // notice goes to the chat table.
                                            if (!db_userChatId.isHaveSomeOne(user.getString("user_id", null), noticeJson.getString("send_user_id"))) {//需要进行数据库的判定,查询数据库中是否包含这个人，如果没有包含，则加入到数据库中
                                                db_userChatId.Insert(notice);
                                            }


                                            db_userChat.Insert(notice);

                                        } else {
                                            // Non-"E" notices go only to the system-notice table,
                                            // with the same field set as the chat branch.
                                            ContentValues notice = new ContentValues();
                                            notice.put("recv_user_id", noticeJson.getString("recv_user_id"));
                                            notice.put("notice_type", noticeJson.getString("notice_type"));
                                            notice.put("chat_type", noticeJson.getString("chat_type"));
                                            notice.put("notice_content", noticeJson.getString("notice_content"));
                                            notice.put("notice_url", noticeJson.getString("notice_url"));
                                            notice.put("send_user_id", noticeJson.getString("send_user_id"));//发送者id
                                            notice.put("send_nick_name", noticeJson.getString("send_nick_name"));
                                            notice.put("send_user_image", noticeJson.getString("send_user_image"));
                                            notice.put("related1", noticeJson.getString("related1"));
                                            notice.put("related2", noticeJson.getString("related2"));
                                            notice.put("related3", noticeJson.getString("related3"));
                                            notice.put("related4", noticeJson.getString("related4"));
                                            notice.put("related5", noticeJson.getString("related5"));
                                            notice.put("related6", noticeJson.getString("related6"));
                                            notice.put("Is_Receive", noticeJson.getString("is_receive"));
                                            notice.put("Is_Read", noticeJson.getString("is_read"));
                                            notice.put("Is_Pushed", noticeJson.getString("is_pushed"));
                                            notice.put("trend_type", noticeJson.getString("trend_type"));
                                            notice.put("create_time", noticeJson.getString("create_time"));
                                            notice.put("net_notice_id", noticeJson.getString("notice_id"));
                                            notice.put("local_time", DateUtils.getLocalTime());
                                            notice.put("is_self", false);//代表是不是自己发送的消息
                                            db_sysNotice.Insert(notice);
                                        }
                                        Log.i("recv_user_id", noticeJson.getString("recv_user_id"));
                                    }
                                }
                                // Sent once after the whole list, not once per notice as in
                                // message 2.
                                sendBroadcast(new Intent("com.elrovel.updateNoticeReceiver"));
                                sendBroadcast(new Intent("com.elrovel.chatReceiver"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
