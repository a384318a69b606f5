/*
 * Shows project progress entries, each a JSONObject, as two-line rows holding a start date and a
 * sentence built from the state text, financing amount and company name.
 */
package com.elrovel.www.cf.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrovel.www.cf.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Progress_list_Adpter extends BaseAdapter {
    LayoutInflater mInflater;
    Activity mActivity;
    ArrayList<JSONObject> arrayList;

    public Progress_list_Adpter(Activity activity, ArrayList<JSONObject> list) {
        mActivity = activity;
        arrayList = list;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Row views are cached in a Listda held in the view tag, so recycled rows skip
        // findViewById.
        final Listda listda;
        if (convertView == null) {
            listda = new Listda();
            listda.tag = false;
            convertView = mInflater.inflate(R.layout.prj_progress_list, null);
            listda.time = (TextView) convertView.findViewById(R.id.progress_time);
            listda.content = (TextView) convertView.findViewById(R.id.progress_content);
            convertView.setTag(listda);

        } else {
            listda = (Listda) convertView.getTag();
        }
        // Each key must be present: a missing one makes getString throw, the exception is printed
        // and the setText calls after it are skipped. For example, proj_state_text A, amount 50
        // and co_name B give A,融资50W,来自B.
        try {
            listda.time.setText(arrayList.get(position).getString("start_date"));
            listda.content.setText(arrayList.get(position).getString("proj_state_text") + "," + "融资" + arrayList.get(position).getString("amount") + "W," + "来自" + arrayList.get(position).getString("co_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;

    }

    class Listda {
        boolean tag;
        TextView time, content;
    }

}
