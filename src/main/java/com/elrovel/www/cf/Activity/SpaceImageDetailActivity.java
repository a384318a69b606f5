/*
 * Full-screen image viewer built without a layout file. The URLs come from one of three extras,
 * each becomes a black ImageView filled by the shared ImageLoader, and a ViewPager over those
 * views opens at the 1-based position given by "tag". Tapping any image closes the screen without
 * a transition.
 */
package com.elrovel.www.cf.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.elrovel.www.cf.Adapter.ViewPageAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 大图查看：imageUrl(JSON数组)、imageUrl1(String[]或String)、imageUrl2(String)，从第tag张开始，左右翻页
 */
public class SpaceImageDetailActivity extends Activity {
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] urls = getIntent().getStringArrayExtra("imageUrl1");
        // A single string under imageUrl1 is used when no array is stored under that key.
        if (urls == null && getIntent().getStringExtra("imageUrl1") != null) {
            urls = new String[]{getIntent().getStringExtra("imageUrl1")};
        } else if (getIntent().getStringExtra("imageUrl2") != null) {
            urls = new String[]{getIntent().getStringExtra("imageUrl2")};
        } else if (getIntent().getStringExtra("imageUrl") != null) {
            try {
                // If the text does not parse as a JSON array, urls stays null and the pager gets
                // no pages.
                JSONArray array = new JSONArray(getIntent().getStringExtra("imageUrl"));
                urls = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    urls[i] = array.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayList<View> views = new ArrayList<View>();
        // The null test in the condition covers the case where no extra matched.
        for (int i = 0; urls != null && i < urls.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
            ImageLoader.getInstance().displayImage(urls[i], imageView);
            views.add(imageView);
        }
        viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setAdapter(new ViewPageAdapter(views, new ArrayList<View>()));
        // tag is 1-based and defaults to 1, so a missing tag opens the first image at index 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("tag", 1) - 1);
        setContentView(viewPager);
    }
}
