/*
 * Turns a list of comment entries into ListView rows. getView reuses each row through a holder
 * kept in its tag. It then fills the poster's name (falling back to the numeric user id), the time
 * text, the comment body and an avatar that Universal Image Loader fetches. A comment with a reply
 * target is rendered as HTML with the target highlighted, while a plain comment goes through
 * FaceConversionUtil. Tapping the avatar starts an activity through an implicit intent carrying
 * the poster's id.
 */
package com.elrovel.www.cf.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.elrovel.www.cf.Entity.Comtlist;
import com.elrovel.www.cf.FaceConversionUtil;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.view.RoundedImageView;

import java.util.ArrayList;

public class ComtAdpter extends BaseAdapter {
    LayoutInflater mInflater;
    DisplayImageOptions options;
    Activity mActivity;
    /**
     * Held by reference, so getCount follows the caller's list, and rows read their entry from it
     * by position on every bind.
     */
    ArrayList<Comtlist> comtlists;
    /**
     * Kept only so getView can attach the image loader's scroll listener to it.
     */
    ListView listView;
    public ComtAdpter(Activity Activity, ArrayList<Comtlist> comtlists, ListView listView){
        this.mActivity = Activity;
        this.comtlists = comtlists;
        this.listView=listView;
        mInflater = LayoutInflater.from(mActivity);
    }
    /**
     * Row holder stored with setTag, so findViewById runs once per inflated row rather than on
     * every bind.
     */
    class Listda{
        TextView nick_name;
        TextView content;
        TextView time;
        RoundedImageView pic;
        boolean tag;
    }
    @Override
    public int getCount() {
        return comtlists.size();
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
        // Rebuilt on each bind. The default portrait covers loading, an empty URI and a failed
        // load, and resetViewBeforeLoading clears a recycled row's old avatar before the new one
        // arrives.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_portrait)
                .showImageForEmptyUri(R.drawable.default_portrait).showImageOnFail(R.drawable.default_portrait)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).build();
        Listda listda = null;
        if (convertView == null) {
            listda = new Listda();
            listda.tag = false;
            convertView = mInflater.inflate(R.layout.dynamiclist, null);
            listda.nick_name = (TextView) convertView.findViewById(R.id.name);
            listda.time = (TextView) convertView.findViewById(R.id.time);
            listda.content = (TextView) convertView.findViewById(R.id.content);
            listda.pic = (RoundedImageView) convertView.findViewById(R.id.pic);
            convertView.setTag(listda);
        } else {
            listda = (Listda) convertView.getTag();
        }
        // A null or empty nick name falls back to the user id as text, e.g. id 42 shows 42.
        if (comtlists.get(position).getComt_nick_name() != null && comtlists.get(position).getComt_nick_name().length() > 0) {
            listda.nick_name.setText(comtlists.get(position).getComt_nick_name());
        } else {
            listda.nick_name.setText(comtlists.get(position).getComt_user_id() + "");
        }
        listda.time.setText(comtlists.get(position).getSpace_time());

        // A reply target's nick name wins over a nonzero target id. Either is wrapped in a font
        // tag that Html.fromHtml turns into colored text after the fixed prefix, e.g. target Ann
        // with contents ok gives the prefix, a colored Ann, then :ok. Only the plain branch runs
        // contents through FaceConversionUtil.
        if (comtlists.get(position).getBack_nick_name() != null && comtlists.get(position).getBack_nick_name().length() > 0) {
            String contents = "回复<font color='#0a71d5'>" + comtlists.get(position).getBack_nick_name() + "</font>:" + comtlists.get(position).getContents();
            listda.content.setText(Html.fromHtml(contents));
        } else if (comtlists.get(position).getBack_user_id() != 0) {
            String contents = "回复<font color='#0a71d5'>" + comtlists.get(position).getBack_user_id() + "</font>:" + comtlists.get(position).getContents();
            listda.content.setText(Html.fromHtml(contents));
        } else {
            SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mActivity, comtlists.get(position).getContents());
            listda.content.setText(spannableString);
        }
        // Replaces the ListView's scroll listener on every bind. The flags pause image loading
        // while the user drags and keep it running during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
        listda.nick_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // position is final, so the handler reads the entry this row showed when bound. The id
        // becomes a long through its string form and goes out as user_id to the activity
        // registered for the custom action.
        listda.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("user_id", Long.parseLong(comtlists.get(position).getComt_user_id() + ""));
                intent.setAction("android.rioan.cf.toentrepreneur");
                mActivity.startActivity(intent);
            }
        });
        // Without an avatar URL the placeholder is set directly, so a recycled row does not keep a
        // previous user's picture.
        if (!TextUtils.isEmpty(comtlists.get(position).getComt_user_image()))
            ImageLoader.getInstance()
                    .displayImage(comtlists.get(position).getComt_user_image(), listda.pic, options);
        else {
            listda.pic.setImageResource(R.drawable.default_portrait);
        }
        return convertView;
    }
}
