/*
 * Pages a fixed list of views. Each page's object is the view itself: instantiateItem attaches it
 * to the container, isViewFromObject compares by identity, and destroyItem detaches it again so
 * the same view can be added back when its page returns. The titles argument is not used.
 */
package com.elrovel.www.cf.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager的adapter, 每页是views中的一个View (titles未用)
 */
public class ViewPageAdapter extends PagerAdapter {
    private ArrayList<View> views;

    public ViewPageAdapter(ArrayList<View> views, ArrayList<View> titles) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
