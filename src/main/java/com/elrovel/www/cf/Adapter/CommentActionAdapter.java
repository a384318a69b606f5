/*
 * List adapter for comment rows, each a map with the commenter's id, nickname, image and time,
 * plus the comment text and an optional reply target. Rows are recycled through a ViewHolder. A
 * reply is shown as "回复" followed by the target's name or id in blue, then the text, rendered with
 * Html.fromHtml. Tapping an avatar sends an intent with a custom action and the commenter's id,
 * but only when a user_id is saved in the "user" preferences.
 */
package com.elrovel.www.cf.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentActionAdapter extends BaseAdapter {

	Activity mActivity = null;
	LayoutInflater mInflater = null;
	List<HashMap<String, Object>> commentLists = new ArrayList<HashMap<String, Object>>();
	DisplayImageOptions options;
	public static int selectPosition = 0;
	private SharedPreferences user;
	public CommentActionAdapter(Activity Activity, List<HashMap<String, Object>> commentLists) {

		mActivity = Activity;
		this.commentLists = commentLists;
		this.mInflater = LayoutInflater.from(mActivity);
		// The "user" preferences are read again on each avatar tap, so a later sign-in or sign-out
		// is seen.
		user = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {

		return commentLists.size();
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

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_image_square).showImageForEmptyUri(R.drawable.loading_image_square).showImageOnFail(R.drawable.loading_image_square).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.action_comment_list, null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.pic = (RoundedImageView) convertView.findViewById(R.id.pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String comt_user_id=""+commentLists.get(position).get("comt_user_id");
		String comt_nick_name=""+commentLists.get(position).get("comt_nick_name");

		if(TextUtils.isEmpty(comt_nick_name)){
			holder.name.setText(comt_user_id) ;
		}else{
			holder.name.setText(comt_nick_name);
			}
		
		Log.i("back_nick_name", ""+commentLists.get(position).get("back_nick_name"));
		Log.i("back_user_id", ""+commentLists.get(position).get("back_user_id"));
		Log.i("contents", ""+commentLists.get(position).get("contents"));
		// Example: with back_nick_name empty, back_user_id 42 and contents "ok", the text is "回复",
		// then "42" in blue, then ":ok". With back_user_id 0 it is just "ok".
		if(!TextUtils.isEmpty(""+commentLists.get(position).get("back_nick_name"))){
			String content="回复<font color='#0a71d5'>"+commentLists.get(position).get("back_nick_name")+"</font>:"+commentLists.get(position).get("contents");
			holder.content.setText(Html.fromHtml(content));
		}else{
			// back_user_id must be a numeric value here, since Integer.parseInt throws on anything
			// else.
			if( Integer.parseInt(""+commentLists.get(position).get("back_user_id"))!=0){
				String content="回复<font color='#0a71d5'>"+commentLists.get(position).get("back_user_id").toString()+"</font>:"+commentLists.get(position).get("contents");
				holder.content.setText(Html.fromHtml(content));
			}else{
				holder.content.setText(""+commentLists.get(position).get("contents"));
			}
         }
		
		String picUrl="" +commentLists.get(position).get("comt_user_image");
				if(!TextUtils.isEmpty(picUrl)){
					ImageLoader.getInstance().displayImage(picUrl, holder.pic, options);
				}else{
					holder.pic.setImageResource(R.drawable.default_portrait);
				}
		holder.pic.setOnClickListener(new View.OnClickListener() {
			// 头像点击事件
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(user.getString("user_id", null)) && !TextUtils.isEmpty("" + commentLists.get(position).get("comt_user_id"))) {
					// 跳转到个人主页
					Intent intent = new Intent();
					// The target screen is found through this custom action string, not by class.
					intent.setAction("android.rioan.cf.toentrepreneur");
					// The id is sent as a long, so comt_user_id must parse as a number.
					intent.putExtra("user_id", Long.parseLong("" + commentLists.get(position).get("comt_user_id")));
					mActivity.startActivity(intent);
				}
			}
		});
		holder.time.setText("" + commentLists.get(position).get("space_time"));

		return convertView;
	}


	/**
	 * Caches the row's name, time, content and avatar views for recycled rows.
	 */
	private class ViewHolder {
		public TextView name;
		public LinearLayout layoutView;
		public TextView time;
		public TextView content;
		private RoundedImageView pic;
	}




}
