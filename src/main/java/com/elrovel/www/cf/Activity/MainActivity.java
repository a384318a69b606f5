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
import com.elrovel.www.cf.help.BarTintManager;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 主页面：首页、发现、消息、我 四个标签
 */
public class MainActivity extends BaseActivity {
    TextView title, unread_count;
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
        showTab(getIntent());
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
        }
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
