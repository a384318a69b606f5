/*
 * Fills contact rows for a ListView in one of two modes chosen by the constructor. The
 * two-argument form binds AttOrFans entries, and the three-argument form binds User entries and
 * sets tag. getCount and getView test only whether tag is null, so the list of the unused mode
 * stays null and is not read. Each bind reuses a holder from the row's tag and hides the catalog
 * header. It then fills the name with an id fallback, the city or area with its icon, the role
 * text, the company name, and an avatar loaded by Universal Image Loader.
 */
package com.elrovel.www.cf.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Entity.AttOrFans;
import com.elrovel.www.cf.Entity.User;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.view.RoundedImageView;

import java.util.ArrayList;

public class FansorAttAdapter extends BaseAdapter {
    DisplayImageOptions options;
    LayoutInflater mInflater;
    ArrayList<AttOrFans> find;
    ArrayList<User> users;
    /**
     * Mode switch: null means the find list drives the adapter, and any non-null value, whatever
     * its text, selects the users list.
     */
    String tag = null;
    Activity mActivity;

    public FansorAttAdapter(Activity Activity, ArrayList<AttOrFans> find) {
        this.mActivity = Activity;
        this.find = find;
        mInflater = LayoutInflater.from(mActivity);
    }

    public FansorAttAdapter(Activity Activity, ArrayList<User> users,String tag) {
        this.mActivity = Activity;
        this.users = users;
        this.tag = tag;
        mInflater = LayoutInflater.from(mActivity);
    }
    /**
     * Row holder saved with setTag, so each inflated contact_item row is searched by id only once.
     */
    class Listda{
        RoundedImageView pic;
        TextView name;
        TextView juese;
        TextView area;
        ImageView area_tubiao;
        TextView co_name;
        boolean tag;
        TextView contactitem_catalog;
    }
    @Override
    public int getCount() {
        // Must agree with the branch getView takes, since both pick the list from the same null
        // test on tag.
        return tag==null?find.size():users.size();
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Placeholder options rebuilt on every bind. resetViewBeforeLoading blanks a recycled
        // avatar before the new image arrives.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_portrait)
                .showImageForEmptyUri(R.drawable.default_portrait).showImageOnFail(R.drawable.default_portrait)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
        Listda listda = null;
        if (convertView == null) {
            listda = new Listda();
            listda.tag = false;
            convertView = mInflater.inflate(R.layout.contact_item, null);
            listda.area = (TextView)convertView.findViewById(R.id.area);
            listda.name = (TextView)convertView.findViewById(R.id.contactitem_nick);
            listda.pic = (RoundedImageView)convertView.findViewById(R.id.contactitem_avatar_iv);
            listda.juese = (TextView)convertView.findViewById(R.id.sign);
            listda.area_tubiao=(ImageView)convertView.findViewById(R.id.contactitem_tubiao);
            listda.co_name= (TextView) convertView.findViewById(R.id.co_name);
            listda.contactitem_catalog= (TextView) convertView.findViewById(R.id.contactitem_catalog);
            convertView.setTag(listda);
        } else {
            listda = (Listda) convertView.getTag();
        }
        // Hidden on every bind, so rows from this adapter do not show the catalog header, even
        // when recycled.
        listda.contactitem_catalog.setVisibility(View.GONE);
        if(tag==null){
            // A null or empty contact nick name shows the user id instead, e.g. id 7 shows 7.
            if(find.get(position).getContact_nick_name()!=null&&find.get(position).getContact_nick_name().length()>0)
                listda.name.setText(find.get(position).getContact_nick_name());
            else listda.name.setText(find.get(position).getUser_id()+"");
            // An empty city clears the text and hides the pin icon, so a recycled row does not
            // keep the previous contact's city.
            if(find.get(position).getContact_city().length()>0){
                listda.area.setText(find.get(position).getContact_city());
                listda.area_tubiao.setVisibility(View.VISIBLE);
            }
            else {listda.area.setText(null);
                listda.area_tubiao.setVisibility(View.GONE);}
            listda.juese.setText(find.get(position).getContact_user_role_text()  );
            listda.co_name.setText(find.get(position).getContact_co());
            // An empty image URL sets the placeholder directly instead of calling the loader.
            if(find.get(position).getContact_user_image().length()>0)
                ImageLoader.getInstance().displayImage(find.get(position).getContact_user_image(),listda.pic,options);
            else  listda.pic.setImageResource(R.drawable.default_portrait);
        }else {
            // The image URL is stored in the avatar's tag and the placeholder is shown first; the
            // check below compares against this same stored value.
            listda.pic.setTag(users.get(position).getUser_image());
            listda.pic.setImageResource(R.drawable.default_portrait);
            if(users.get(position).getNick_name()!=null&&users.get(position).getNick_name().length()>0){
                listda.name.setText(users.get(position).getNick_name());
            }else listda.name.setText(users.get(position).getUser_id()+"");
            // Same rule as the other mode: an empty area clears the text and hides the icon.
            if(users.get(position).getCommon_area().length()>0){
                listda.area.setText(users.get(position).getCommon_area());
                listda.area_tubiao.setVisibility(View.VISIBLE);
            }else {listda.area.setText(null);
                listda.area_tubiao.setVisibility(View.GONE);}
            listda.juese.setText(users.get(position).getUser_role_text() );
            listda.co_name.setText(users.get(position).getCo_name());
            // The tag was just set from this same URL, so the comparison passes for any non-null
            // URL, and loading then depends on the URL being non-empty.
            if(listda.pic.getTag().equals(users.get(position).getUser_image())&&users.get(position).getUser_image().length()>0)
                ImageLoader.getInstance().displayImage(users.get(position).getUser_image(),listda.pic,options);
            else  listda.pic.setImageResource(R.drawable.default_portrait);
        }

        return convertView;
    }
}
