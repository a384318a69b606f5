/*
 * Shows a project's team as a list, binding each JSONObject in arrayList to a prj_team_list row
 * from its nick_name, user_role_text and user_image fields. A row's child views are looked up once
 * when it is inflated and cached in a Listda holder on the view's tag, so recycled rows skip
 * findViewById.
 */
package com.elrovel.www.cf.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.view.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Team_list_Adpter extends BaseAdapter {

    Activity mActivity;
    LayoutInflater mInflater;
    class Listda {
        boolean tag;
        TextView nick_name,content;
        RoundedImageView pic;
    }
    ArrayList<JSONObject> arrayList;


    public Team_list_Adpter(Activity activity, ArrayList<JSONObject> arrayList) {
        mActivity = activity;
        this.arrayList = arrayList;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows read the JSON entries straight from the list by position, so no item object is
        // returned.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        Listda listda;

        if (view == null) {
            listda = new Listda();
            listda.tag = false;
view=mInflater.inflate(R.layout.prj_team_list,null);

            listda.nick_name= (TextView) view.findViewById(R.id.team_name);
            listda.content= (TextView) view.findViewById(R.id.type);
            listda.pic= (RoundedImageView) view.findViewById(R.id.team_pic);


            view.setTag(listda);
        }
        else
            listda = (Listda) view.getTag();

        // getString throws JSONException for a missing key. The exception is only printed, so any
        // field after the failing one keeps what the recycled row showed before.
        try {
            listda.nick_name.setText(arrayList.get(position).getString("nick_name"));
            listda.content.setText(arrayList.get(position).getString("user_role_text"));
        // With no image, the default portrait is set so a recycled row does not keep another
        // member's picture; the image loader runs with its default options.
        if (arrayList.get(position).getString("user_image")!=null)
        {
            ImageLoader.getInstance().displayImage(arrayList.get(position).getString("user_image"),listda.pic);
        }
        else
            listda.pic.setImageResource(R.drawable.default_portrait);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

}
