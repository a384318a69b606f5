/*
 * List adapter that shows each string as one grey, single-line text row.
 */
package com.elrovel.www.cf.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Arraylist_Adapter extends BaseAdapter
{
	ArrayList<String> items;
	Activity mActivity=null;
	LayoutInflater mInflater=null;
	public Arraylist_Adapter(Activity Activity, ArrayList<String> items) {

		mActivity = Activity;
		this.items = items;
		this.mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int arg0) {

		// Items cannot be fetched through the adapter; callers use the list passed to the
		// constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Builds a new LinearLayout holding a new TextView on every call, ignoring convertView. Each
	 * row has 10-pixel margins, text size 15 and left gravity, and ends with an ellipsis when the
	 * text is longer than one line.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tv2 = new TextView(mActivity);
		LinearLayout layout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams paramsd = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		AbsListView.LayoutParams params = new  AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		paramsd.setMargins(10, 10, 10, 10);
		layout.setLayoutParams(params);
		tv2.setText(items.get(position));
		tv2.setSingleLine(true);
		tv2.setLayoutParams(paramsd);
		tv2.setTextSize(15);
		tv2.setGravity(Gravity.LEFT);
		tv2.setTextColor(Color.argb(255, 155, 155, 155));
		tv2.setEllipsize(TextUtils.TruncateAt.END);
		layout.addView(tv2);
		return layout;
	}
}
