/*
 * List adapter for attention rows, each a map with nick_name, user_id, user_image, user_type and
 * space_time. getView reuses inflated rows through a ViewHolder kept in the view's tag. It fills
 * in the name (falling back to the user id), the avatar loaded by ImageLoader or a default
 * portrait, one of two team badges chosen by user_type, and the time text.
 */
package com.elrovel.www.cf.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttentionActionAdapter extends BaseAdapter {

	Activity mActivity = null;
	LayoutInflater mInflater = null;
	/**
	 * Holds the caller's list itself, so changes the caller makes show up once the list view is
	 * refreshed.
	 */
	List<HashMap<String, Object>> partLists = new ArrayList<HashMap<String, Object>>();
	DisplayImageOptions options;
	public static int selectPosition = 0;
	public AttentionActionAdapter(Activity Activity, List<HashMap<String, Object>> partLists) {

		mActivity = Activity;
		this.partLists = partLists;
		this.mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {

		return partLists.size();
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Options are rebuilt on each call. While loading, for an empty URI and on failure they
		// show the square loading image, and they cache in memory and on disk with RGB_565
		// bitmaps.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_image_square).showImageForEmptyUri(R.drawable.loading_image_square).showImageOnFail(R.drawable.loading_image_square).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.action_attention_list, null);
			holder = new ViewHolder();

			holder.attention_name = (TextView) convertView.findViewById(R.id.attention_name);
			holder.attention_item_date = (TextView) convertView.findViewById(R.id.attention_item_date);
			holder.attention_pic_tou = (RoundedImageView) convertView.findViewById(R.id.attention_pic_tou);
			holder.team_picOne=(ImageView)convertView.findViewById(R.id.team_picOne);
			holder.team_picTwo=(ImageView)convertView.findViewById(R.id.team_picTwo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A missing or empty name falls back to the user id.
		if(TextUtils.isEmpty((String) partLists.get(position).get("nick_name"))){
			holder.attention_name.setText("" + partLists.get(position).get("user_id"));
		}else{
			holder.attention_name.setText("" + partLists.get(position).get("nick_name"));
		}

		// Concatenating with "" turns the value into a string before the emptiness check.
		String picUrl="" +partLists.get(position).get("user_image");
		if(!TextUtils.isEmpty(picUrl)){
			ImageLoader.getInstance().displayImage(picUrl, holder.attention_pic_tou, options);
		}else{
			holder.attention_pic_tou.setImageResource(R.drawable.default_portrait);
				}
		// user_type must be stored as an Integer for these casts: 1 shows team_picOne, 2 shows
		// team_picTwo, and any other number hides both. When user_type is absent, the badge
		// visibility is left untouched.
		if(partLists.get(position).get("user_type")!=null){
			if (((Integer) partLists.get(position).get("user_type")).intValue() == 1) {
                holder.team_picOne.setVisibility(View.VISIBLE);
				holder.team_picTwo.setVisibility(View.GONE);
			} else if (((Integer) partLists.get(position).get("user_type")).intValue() == 2) {
				holder.team_picOne.setVisibility(View.GONE);
				holder.team_picTwo.setVisibility(View.VISIBLE);
			} else {
				holder.team_picOne.setVisibility(View.GONE);
				holder.team_picTwo.setVisibility(View.GONE);
			}
		}

		holder.attention_item_date.setText("" + partLists.get(position).get("space_time"));
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById; only the name, date, avatar
	 * and two badge fields are set.
	 */
	private class ViewHolder {
		public TextView attention_name;
		public LinearLayout layoutView;
		public TextView zan_item_tv2;
		public TextView zan_item_tv3;
		public TextView attention_item_date;
		private RoundedImageView attention_pic_tou;
		ImageView team_picOne,team_picTwo;
	}




}
