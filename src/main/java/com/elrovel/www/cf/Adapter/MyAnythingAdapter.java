/*
 * Shows a user's own items in one row layout that holds both a project section and an activity
 * section. The three-argument constructor sets tag and binds Find projects; the two-argument one
 * leaves tag null and binds Act activities. getCount and getView pick the list by that same null
 * test. Project rows show name, area, amount, progress and a logo, while activity rows show a
 * banner image resized after layout, plus city, subject and part of the start time. Rows are
 * recycled through a holder kept in the view tag.
 */
package com.elrovel.www.cf.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Entity.Act;
import com.elrovel.www.cf.Entity.Find;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.Tishi;
import com.elrovel.www.cf.view.RoundedImageView;

import java.util.ArrayList;

public class MyAnythingAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    DisplayImageOptions options;
    /**
     * Rectangle placeholder options, used in getView for both the project logo and the activity
     * banner.
     */
    DisplayImageOptions options1;
    ArrayList<Find> find;
    ArrayList<Act> acts;
    Activity mActivity;
    /**
     * Only nullness is read: non-null selects the find list, null selects acts.
     */
    String tag;

    public MyAnythingAdapter(Activity Activity, ArrayList<Act> acts) {
        this.mActivity = Activity;
        this.acts = acts;
        mInflater = LayoutInflater.from(mActivity);
    }

    public MyAnythingAdapter(Activity Activity, ArrayList<Find> find, String tag) {
        this.mActivity = Activity;
        this.find = find;
        this.tag = tag;
        mInflater = LayoutInflater.from(mActivity);
    }
    /**
     * Holds views of both sections, since every row is inflated from the same layout and only
     * visibility changes between modes.
     */
    class Listda{
        RelativeLayout my_prj;
        LinearLayout my_act;
        TextView pjnme;
        TextView type;
        TextView rz_type;
        TextView act_name;
        TextView act_time;
        TextView have_money;
        TextView act_loaction;
        RoundedImageView logo;
        ImageView beij;
        boolean tag;
    }
    @Override
    public int getCount() {
        // Must match the branch in getView, which chooses the list with the same test on tag.
        return tag!=null?find.size():acts.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_portrait)
                .showImageForEmptyUri(R.drawable.default_portrait).showImageOnFail(R.drawable.default_portrait)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
        // Rebuilt per bind. The rectangle image covers loading, an empty URI and failure, and
        // resetViewBeforeLoading clears a recycled image first.
        options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_image_rectangle)
                .showImageForEmptyUri(R.drawable.loading_image_rectangle)
                .showImageOnFail(R.drawable.loading_image_rectangle)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
        Listda listda = null;
        if (convertView == null) {
            listda = new Listda();
            listda.tag = false;
            convertView = mInflater.inflate(R.layout.my_prj, null);
            listda.my_prj = (RelativeLayout) convertView.findViewById(R.id.my_prj);
            listda.my_act = (LinearLayout) convertView.findViewById(R.id.my_act);
            listda.pjnme = (TextView) convertView.findViewById(R.id.pjnme);
            listda.type = (TextView) convertView.findViewById(R.id.type);
            listda.rz_type = (TextView) convertView.findViewById(R.id.rz_type);
            listda.act_name = (TextView) convertView.findViewById(R.id.act_name);
            listda.act_time = (TextView) convertView.findViewById(R.id.act_time);
            listda.have_money = (TextView) convertView.findViewById(R.id.have_money);
            listda.act_loaction = (TextView) convertView.findViewById(R.id.act_loaction);
            listda.logo = (RoundedImageView) convertView.findViewById(R.id.logo);
            listda.beij = (ImageView) convertView.findViewById(R.id.beij);
            convertView.setTag(listda);
        } else {
            listda = (Listda) convertView.getTag();
        }

        // Both sections get their visibility set on every bind, because a recycled row may have
        // last shown the other mode.
        if (tag != null) {
            listda.my_prj.setVisibility(View.VISIBLE);
            listda.my_act.setVisibility(View.GONE);
            listda.pjnme.setText(find.get(position).getProj_name());
            listda.type.setText(find.get(position).getProj_area_text());
            listda.have_money.setText(find.get(position).getAmount() + "");//总融资额
            listda.rz_type.setText(find.get(position).getProj_grogress_text());
            // A null or empty logo clears the bitmap, so the row does not keep a recycled
            // project's logo.
            if (find.get(position).getProj_logo() != null && find.get(position).getProj_logo().length() > 0)
                ImageLoader.getInstance().displayImage(find.get(position).getProj_logo(), listda.logo, options1);
            else listda.logo.setImageBitmap(null);
        } else {
            listda.my_prj.setVisibility(View.GONE);
            listda.my_act.setVisibility(View.VISIBLE);
            // Only a non-null banner URL is passed to the loader; options1 supplies the rectangle
            // placeholder while it loads.
            if(acts.get(position).getAct_image()!=null)
            ImageLoader.getInstance().displayImage(acts.get(position).getAct_image(),listda.beij,options1);
            final Listda finalListda = listda;
            // Width is known only after layout, so the resize waits for the next global layout.
            // The listener removes itself at once so it runs a single time, and a new one is added
            // on every bind of an activity row. For a 600 px wide banner the params become 600 by
            // 300, with right and bottom margins of Tishi.dip2px(mActivity, 10).
            listda.beij.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    finalListda.beij.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Fresh LinearLayout params replace the banner's own; the MATCH_PARENT values
                    // are overwritten right away by the measured sizes.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.width = finalListda.beij.getWidth();
                    layoutParams.height = finalListda.beij.getWidth() / 2;//把图片高按照宽的某个比例显示，就不会出现长图
                    layoutParams.setMargins(0, 0, Tishi.dip2px(mActivity, 10), Tishi.dip2px(mActivity, 10));
                    finalListda.beij.setLayoutParams(layoutParams);
                }
            });
            listda.act_loaction.setText(acts.get(position).getCity());
            listda.act_name.setText(acts.get(position).getAct_subject());
            // Keeps the characters at indexes 5 through 9, e.g. abcde12345xyz gives 12345. A start
            // time shorter than 10 characters makes substring throw.
            listda.act_time.setText(acts.get(position).getStart_time().substring(5, 10));
        }
        return convertView;
    }
}
