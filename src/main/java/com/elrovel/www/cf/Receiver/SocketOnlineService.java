/*
 * Reports the user's presence to a server over TCP and shows the server's first reply as a toast.
 * onStartCommand uses isBackground to pick an online or offline login. initSocket connects and
 * writes that line on a worker thread, then posts message 1 to the main-thread handler, which
 * starts runnableSocket to read one line. A read posts message 2, and the handler toasts it. The
 * socket, stream and content fields are shared by these threads, and the message hand-off makes
 * the read start only after the connection exists.
 */
package com.elrovel.www.cf.Receiver;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.elrovel.www.cf.help.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;

public class SocketOnlineService extends Service{
    /**
     * Set by the connect thread in initSocket, then used and closed by the thread running
     * runnableSocket.
     */
    protected BufferedReader mReader;
    protected PrintWriter mWriter;
    private Socket mSocket;
    /**
     * Holds the last line read plus a newline; written on the reader thread and read by the
     * handler for message 2.
     */
    private String content="";
    /**
     * Reads at most one line, then closes the writer, reader and socket in finally, so each
     * connection carries one request and one reply.
     */
    private Runnable runnableSocket = new Runnable() {
        public void run() {
            try {
                // 读取一行服务器消息后关闭连接
                if ((mSocket.isConnected() && !mSocket.isInputShutdown())
                        && (content = mReader.readLine()) != null) {
                    content += "\n";
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);//通知主线程
                    Log.e("content",content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try{
                    mWriter.close();
                    mReader.close();
                    mSocket.close();
                    mSocket=null;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Connects on a new thread because Android rejects network calls on the main thread. isOnLine
     * chooses login.online or login.offline, and a missing user_id in the user preferences is
     * concatenated as the text null.
     */
    private void initSocket(Boolean isOnLine) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                    mSocket = new Socket("voice.server.example", 8898);//连接服务器
                    mReader = new BufferedReader(new InputStreamReader(
                            mSocket.getInputStream(), "utf-8"));//拿到读的流

                    // Autoflush is on, so each println is sent at once.
                    mWriter = new PrintWriter(new BufferedWriter(
                            new OutputStreamWriter(mSocket.getOutputStream(),
                                    "utf-8")), true);//拿到写的流,打开自动刷新.
                    if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                        // Urgent TCP data is delivered inline in the normal input stream instead
                        // of being discarded.
                        mSocket.setOOBInline(true);
                        if (isOnLine) {
                            Log.e("socket_str", "login.online ");
                            // println adds the line separator after the explicit CRLF, so for
                            // user_id 42 the output ends in login.online user_id 42, CR, LF and
                            // then the separator.
                            mWriter.println("login.online user_id " + sharedPreferences.getString("user_id", null) + "\r\n");
                        } else {
                            Log.e("socket_str", "login.offline ");
                            mWriter.println("login.offline user_id " + sharedPreferences.getString("user_id", null) + "\r\n");
                        }
                        mWriter.flush();
                    }
                    // Posted whenever setup finishes without an exception, even if the login line
                    // was skipped; an exception skips it, so no reader thread starts.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);//通知主线程
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Built with no Looper argument while the service is created on the main thread, so messages
     * are handled there, where showing a toast is allowed.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    new Thread(runnableSocket).start();

                    break;
                case 2:
                    Toast.toast(getApplicationContext(),"service"+content);
                    break;
                default:
                    break;
            }


        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (SocketOnlineService.isBackground(getApplicationContext())) {
            //app 退到后台
            initSocket(false);
        } else {
            //app 在前台
            initSocket(true);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 判断app是否在后台
     */
    public static boolean isBackground(Context context) {
        boolean isBack = false;
        // If no process entry matches the package name, the loop exits without a match and the app
        // counts as foreground. Any importance other than IMPORTANCE_FOREGROUND counts as background.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process whose name equals the package name is checked, and the break stops
            // at the first match.
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i("后台", appProcess.processName);
                    isBack = true;
                } else {
                    Log.i("前台", appProcess.processName);
                }
                break;
            }
        }
        return isBack;
    }


}
