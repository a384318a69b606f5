package com.elrovel.www.cf.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrovel.www.cf.Entity.Constants;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.Receiver.SocketOnlineService;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.view.RoundedImageView;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 主页面：首页、发现、消息、我 四个标签
 */
public class MainActivity extends BaseActivity {
    TextView title, unread_count, me_name;
    RoundedImageView me_head;
    TextView[] tabs;
    View[] pages;
    String[] titles = {"首页", "发现", "消息", "我"};
    private updateNoticeReceiver noticeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BarTintManager.addbar(this);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .discCache(new UnlimitedDiscCache(StorageUtils.getOwnCacheDirectory(this, "imageloader/Cache")))
                    .build());
        }
        PushManager.getInstance().initialize(getApplicationContext());
        SharedPreferences user = getSharedPreferences("user", 0);
        user.edit().putString("push_token", PushManager.getInstance().getClientid(this)).commit();
        startService(new Intent(this, SocketOnlineService.class));

        title = (TextView) findViewById(R.id.main_title);
        unread_count = (TextView) findViewById(R.id.unread_count);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_found),
                (TextView) findViewById(R.id.tab_message), (TextView) findViewById(R.id.tab_me)};
        pages = new View[]{findViewById(R.id.page_home), findViewById(R.id.page_found),
                findViewById(R.id.page_message), findViewById(R.id.page_me)};

        noticeReceiver = new updateNoticeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elrovel.updateNoticeReceiver");
        registerReceiver(noticeReceiver, filter);
        me_name = (TextView) findViewById(R.id.me_name);
        me_head = (RoundedImageView) findViewById(R.id.me_head);
        initHome();
        initMessage();
        showTab(getIntent());
    }

    /**
     * 首页动态
     */
    void initHome() {
    }

    /**
     * 消息列表
     */
    void initMessage() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences user = getSharedPreferences("user", 0);
        if (user.getString("user_id", null) != null) {
            me_name.setText(user.getString("nick_name", ""));
            if (user.getString("user_image", "").length() > 0) {
                ImageLoader.getInstance().displayImage(user.getString("user_image", ""), me_head);
            }
        } else {
            me_name.setText("登录/注册");
            me_head.setImageResource(R.drawable.default_portrait);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTab(intent);
    }

    /**
     * 从消息页登录或注册回来时打开消息页，分享后回到首页
     */
    private void showTab(Intent intent) {
        if ("messagelist".equals(intent.getStringExtra("messagelist"))) {
            select(2);
        } else {
            select(0);
        }
    }

    public void go(View v) {
        switch (v.getId()) {
            case R.id.tab_home:
                select(0);
                break;
            case R.id.tab_found:
                select(1);
                break;
            case R.id.tab_message:
                select(2);
                break;
            case R.id.tab_me:
                select(3);
                break;
            case R.id.found_prj:
                search("prj");
                break;
            case R.id.found_tzr:
                search("tzr");
                break;
            case R.id.found_cyz:
                search("cyz");
                break;
            case R.id.found_act:
                search("act");
                break;
            case R.id.found_zm:
                search("zm");
                break;
            case R.id.found_hot:
                startActivity(new Intent(this, HotComt.class));
                break;
            default:
                me(v.getId());
                break;
        }
    }

    void search(String type) {
        Intent intent = new Intent(this, FoundSearch.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * "我"页面的各项，未登录时先登录
     */
    void me(int id) {
        if (getSharedPreferences("user", 0).getString("user_id", null) == null) {
            Intent intent = new Intent("android.rioan.cf.tologin");
            startActivity(intent);
            return;
        }
        Intent intent = new Intent();
        switch (id) {
            case R.id.me_user:
                SharedPreferences config = getSharedPreferences("config", 0);
                intent.setClass(this, Register2.class);
                for (String key : new String[]{"user_role", "pioneer_state", "investment_state", "investment_area", "service_support", "touzi_jibe"}) {
                    intent.putExtra(key, config.getString(key, "[]"));
                }
                break;
            case R.id.me_prj:
                intent.setClass(this, MyTweetOrAll.class).putExtra("type", "A");
                break;
            case R.id.me_prj_follow:
                intent.setClass(this, MyTweetOrAll.class).putExtra("type", "A").putExtra("prj_type", "prj_type");
                break;
            case R.id.me_recruit:
                intent.setClass(this, MyTweetOrAll.class).putExtra("type", "B");
                break;
            case R.id.me_tweet:
                intent.setClass(this, MyTweetOrAll.class).putExtra("type", "C");
                break;
            case R.id.me_act:
                intent.setClass(this, MyTweetOrAll.class).putExtra("type", "D");
                break;
            case R.id.me_bp:
                intent.setClass(this, MyBp.class);
                break;
            case R.id.me_fans:
                intent.setClass(this, FansOrAttention.class).putExtra("type", 1);
                break;
            case R.id.me_attention:
                intent.setClass(this, FansOrAttention.class).putExtra("type", 2);
                break;
            case R.id.me_set:
                intent.setClass(this, Set.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    void select(int index) {
        for (int i = 0; i < pages.length; i++) {
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            tabs[i].setTextColor(i == index ? Color.rgb(34, 181, 136) : Color.GRAY);
        }
        title.setText(titles[index]);
    }

    /**
     * 未读消息数
     */
    void updateUnRead() {
        unread_count.setText(Constants.tagUnReadCounts + "");
        unread_count.setVisibility(Constants.tagUnReadCounts > 0 ? View.VISIBLE : View.GONE);
    }

    private class updateNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnRead();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(noticeReceiver);
    }
}
