/*
 * Feeds a list with search results in one of two modes fixed at construction: Find items shown
 * with the search_prj layout, or Index items shown with the search_recruit layout. getCount and
 * getView pick the mode by whether tag is null. Each row's child views are looked up once and
 * cached in a Listda holder attached to the row. In Find mode a row shows a project's name, city,
 * follow count, amount and progress, and a tap toggles following through an Asycn request. In
 * Index mode a row shows a post's author, text and up to three images, opens an image viewer on
 * tap, and sends a one-way praise.
 */
package com.elrovel.www.cf.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Activity.SpaceImageDetailActivity;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Find;
import com.elrovel.www.cf.Entity.Index;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.view.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdapter extends BaseAdapter {
    Activity mActivity;
    LayoutInflater mInflater;
    /**
     * Holds the child views of one row so getView looks them up only when a row is inflated; which
     * fields are filled depends on the layout, and the rest stay null.
     */
    class Listda{
        boolean tag;
        TextView name,time,area,zan,plun,recruit_sign,recruit_content,tucao_content,tucao_area,pjnme,hasm;
        ImageButton shared;
        ImageView praise,image1,image2,image3,hengfu,area_tubiao;
        RoundedImageView pic;
        RelativeLayout project;
        RelativeLayout recruit;
        RelativeLayout activity;
        ProgressBar progressBar;
    }
Cursor mCursor;
/**
 * Rebuilt on every getView call: options uses the portrait placeholder for avatars and post
 * images, options1 the rectangle placeholder for project banners.
 */
DisplayImageOptions options,options1;
    ArrayList<Index> arrayList;
/**
 * Only its nullness matters: non-null selects Find mode and the find list, null selects Index mode
 * and arrayList.
 */
String tag;
    ArrayList<Find> find;
    /**
     * Index mode constructor; find and tag are left null.
     */
    public SearchAdapter(Activity activity, ArrayList<Index> arrayList) {
        mActivity = activity;
        this.arrayList = arrayList;
        mInflater = LayoutInflater.from(mActivity);
    }

    /**
     * Find mode constructor; arrayList is left null, so Index-only code must stay behind a null
     * check on tag or arrayList.
     */
    public SearchAdapter(Activity activity, ArrayList<Find> find,String tag) {
        mActivity = activity;
        this.find = find;
        this.tag=tag;
        mInflater = LayoutInflater.from(mActivity);
    }
    @Override
    public int getCount() {
        // Counts the list of the active mode, since the other list is null.
        return tag!=null?find.size():arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are bound straight from the lists by position, so no item object is returned here.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Both option sets cache in memory and on disk and decode as RGB_565, two bytes per pixel
        // instead of four for ARGB_8888; resetViewBeforeLoading clears a recycled view's old image
        // before the new one loads.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_portrait) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_portrait) // resource or drawable
                .showImageOnFail(R.drawable.default_portrait) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        options1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_image_rectangle) // resource or drawable
                .showImageForEmptyUri(R.drawable.loading_image_rectangle) // resource or drawable
                .showImageOnFail(R.drawable.loading_image_rectangle) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        final Listda listda;
        // A null view means a fresh row, so the current mode's layout is inflated and its children
        // are cached. Because the mode never changes after construction, a recycled row always
        // carries the holder that matches its layout.
        if (view==null){
            listda=new Listda();
            listda.tag=false;
            if (tag==null)
            {
                // Index mode layout, which holds the recruit, activity and project panels that are
                // shown or hidden per row below.
                view=mInflater.inflate(R.layout.search_recruit,null);
                listda.name= (TextView) view.findViewById(R.id.name);
                listda.time=(TextView)view.findViewById(R.id.time);
                listda.area= (TextView) view.findViewById(R.id.area);
                listda.zan=(TextView)view.findViewById(R.id.zan);
                listda.plun=(TextView)view.findViewById(R.id.plun);
                listda.recruit_sign=(TextView)view.findViewById(R.id.zm_sign);
                listda.recruit_content=(TextView)view.findViewById(R.id.zm_want);
                listda.tucao_content= (TextView) view.findViewById(R.id.tucao_content);
                listda.image1= (ImageView) view.findViewById(R.id.image1);
                listda.image2= (ImageView) view.findViewById(R.id.image2);
                listda.image3= (ImageView) view.findViewById(R.id.image3);
                listda.praise= (ImageButton) view.findViewById(R.id.zan1);
                listda.project= (RelativeLayout) view.findViewById(R.id.no);
                listda.recruit= (RelativeLayout) view.findViewById(R.id.r2);
                listda.activity= (RelativeLayout) view.findViewById(R.id.r3);
                listda.pic= (RoundedImageView) view.findViewById(R.id.head);
                listda.hengfu= (ImageView) view.findViewById(R.id.hengfu);
                listda.shared= (ImageButton) view.findViewById(R.id.shared);
                listda.tucao_area= (TextView) view.findViewById(R.id.tucao_area);
                view.setTag(listda);
            }
            else {
                // Find mode layout; image1 to image3, name and time are not looked up here and
                // stay null.
                view=mInflater.inflate(R.layout.search_prj,null);
                listda.area= (TextView) view.findViewById(R.id.area);
                listda.zan=(TextView)view.findViewById(R.id.zan);
                listda.plun=(TextView)view.findViewById(R.id.plun);
                listda.pjnme= (TextView) view.findViewById(R.id.prj_name);
                listda.praise= (ImageButton) view.findViewById(R.id.zan1);
                listda.pic= (RoundedImageView) view.findViewById(R.id.logo);
                listda.hengfu= (ImageView) view.findViewById(R.id.beij);
                listda.area_tubiao= (ImageView) view.findViewById(R.id.area_tubiao);
                listda.hasm= (TextView) view.findViewById(R.id.hasm);
                listda.progressBar= (ProgressBar) view.findViewById(R.id.progressBar);
                view.setTag(listda);
            }
        }
        else {
            listda= (Listda) view.getTag();
        }
        // Stores the first image link on image1 so the one-image branch below can check it before
        // loading. Find mode skips this because arrayList is null there.
        if (arrayList!=null&&arrayList.get(position).getImg_links().length>0){

            listda.image1.setTag(arrayList.get(position).getImg_links()[0]);


        }
        // The position is read back before the avatar loads, so the load is tied to the row this
        // call binds.
        listda.pic.setTag(position);
        if (tag!=null){
            listda.pjnme.setText(find.get(position).getProj_name());
            // An empty city clears the text and hides the location icon, so a recycled row shows
            // neither.
            if (find.get(position).getCity().length()>0){
                listda.area.setText(find.get(position).getCity());
                listda.area_tubiao.setVisibility(View.VISIBLE);
            }
            else {
                listda.area.setText("");
                listda.area_tubiao.setVisibility(View.GONE);
            }



            // The icon follows the model's follow flag, so a recycled row never keeps another
            // project's icon.
            if (find.get(position).isIs_followed()){

                listda.praise.setImageResource(R.drawable.tweet_praise);

            }else {
                listda.praise.setImageResource(R.drawable.tweet_praise_not);
            }
            listda.zan.setText(find.get(position).getFollow_count()+"");
            SharedPreferences user = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);
            // Toggles following. When already followed it sends type_flow B and lowers the shown
            // count by one, otherwise it sends A and raises it, so a count text of 7 becomes 8 on
            // a follow. The count is parsed from the TextView, so that text must be a plain
            // integer. The model flag is flipped at once so the next tap takes the other branch.
            listda.praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Asycn asycn=new Asycn();
                    JSONObject data=new JSONObject();

                    try {
                        if (find.get(position).isIs_followed()){

                            data.put("user_id",user.getString("user_id",null));
                            data.put("user_session",user.getString("user_session",null));
                            data.put("type_flow","B");
                            data.put("proj_id",find.get(position).getProj_id());
                            listda.zan.setText((Integer.valueOf(listda.zan.getText().toString())-1)+"");
                            find.get(position).setIs_followed(false);
                        }
                        else {

                            data.put("user_id",user.getString("user_id",null));
                            data.put("user_session",user.getString("user_session",null));
                            data.put("type_flow","A");
                            data.put("proj_id",find.get(position).getProj_id());

                            listda.zan.setText((Integer.valueOf(listda.zan.getText().toString())+1)+"");
                            find.get(position).setIs_followed(true);
                        }


                        // Sent with the action name proj.flow; notifyDataSetChanged then makes the
                        // list rebind its visible rows from the model.
                        asycn.request(mActivity,data, "proj.flow");
                        asycn.execute("");
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
            // The amount is shown with a w appended to it.
            listda.hasm.setText(find.get(position).getAmount()+"w");
            listda.plun.setText(find.get(position).getComt_count()+"");
            // Progress is amount as a whole percentage of finc_amount, using integer division:
            // amount 30 and finc_amount 120 give 30*100/120 = 25. A positive amount with a zero
            // finc_amount shows 100, which avoids dividing by zero; every other case shows 0.
            int rate=0;
            if (find.get(position).getFinc_amount()!=0&&find.get(position).getAmount()>0)
            {
                rate=find.get(position).getAmount()*100/find.get(position).getFinc_amount();

                listda.progressBar.setProgress(rate);
            }
            else if (find.get(position).getAmount()>0&&find.get(position).getFinc_amount()==0){
                listda.progressBar.setProgress(100);
            }
            else
            {
                listda.progressBar.setProgress(0);
            }

            // The banner uses the project image when it is non-empty and falls back to the logo
            // otherwise.
            if (find.get(position).getProj_image()!=null&&find.get(position).getProj_image().length()>0){

                ImageLoader.getInstance().displayImage(find.get(position).getProj_image(),listda.hengfu,options1);
            }
            else {
                ImageLoader.getInstance().displayImage(find.get(position).getProj_logo(),listda.hengfu,options1);
            }
            if (find.get(position).getProj_logo()!=null&&((Integer)listda.pic.getTag()).intValue()==position){
                ImageLoader.getInstance().displayImage(find.get(position).getProj_logo(),listda.pic,options);
            }

        }
        else {

                // Trend type B shows the recruit panel and C the activity panel. Any other type
                // changes no panel visibility, so a recycled row keeps the panel it showed before.
                if (arrayList.get(position).getTrend_type().equals("B"))
                {
                    listda.recruit.setVisibility(View.VISIBLE);
                    listda.activity.setVisibility(View.GONE);
                    listda.project.setVisibility(View.GONE);
                    listda.recruit_sign.setText(arrayList.get(position).getTrend_content());
                    String content=null;
                    // Joins the role texts with commas, so roles [a, b] give "a,b"; with no roles,
                    // content stays null.
                    for (int i=0;i<arrayList.get(position).getDemand_user_role_text().length;i++){



                        if (i==0){

                        content=arrayList.get(position).getDemand_user_role_text()[i];
                        }
                        else {

                            content=content+","+arrayList.get(position).getDemand_user_role_text()[i];
                        }

                    }
                    listda.recruit_content.setText(content);


                }

                else if (arrayList.get(position).getTrend_type().equals("C"))
                {

                    listda.recruit.setVisibility(View.GONE);
                    listda.activity.setVisibility(View.VISIBLE);
                    listda.project.setVisibility(View.GONE);

                    listda.tucao_content.setText(arrayList.get(position).getTrend_content());
                    listda.tucao_area.setText(arrayList.get(position).getCtry());
                    listda.shared.setImageResource(R.drawable.sign_location);
                    // Image slots follow the link count: one, two or three links show that many
                    // slots and hide the rest, while zero or more than three links hide all three.
                    if (arrayList.get(position).getImg_links().length==1)
                    {

                        // The single image loads only when image1's tag is the same object as the
                        // first link, since the comparison is by reference with ==.
                        if (listda.image1.getTag()==arrayList.get(position).getImg_links()[0]){

                            ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0],listda.image1,options);
                            // The unused slots are cleared as well as hidden, so a recycled row
                            // does not keep stale bitmaps.
                            listda.image2.setImageBitmap(null);
                            listda.image3.setImageBitmap(null);
                            listda.image2.setVisibility(View.GONE);
                            listda.image3.setVisibility(View.GONE);
                            listda.image1.setVisibility(View.VISIBLE);

                        }

                    }

                    else if (arrayList.get(position).getImg_links().length==2)
                    {

                            ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0],listda.image1,options);
                            ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[1],listda.image2,options);

                        // Only the third slot is hidden and cleared; the first two are loaded
                        // above.
                        listda.image3.setVisibility(View.GONE);
                        listda.image1.setVisibility(View.VISIBLE);
                        listda.image2.setVisibility(View.VISIBLE);
                        listda.image3.setImageBitmap(null);

                    }
                    else if (arrayList.get(position).getImg_links().length==3)
                    {

                            ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0],listda.image1,options);
                            ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[1],listda.image2,options);
                            ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[2],listda.image3,options);

                        listda.image1.setVisibility(View.VISIBLE);
                        listda.image2.setVisibility(View.VISIBLE);
                        listda.image3.setVisibility(View.VISIBLE);
                    }
                    else {

                        // Without a one-, two- or three-image case, every slot is cleared and
                        // hidden.
                        listda.image1.setImageBitmap(null);
                        listda.image2.setImageBitmap(null);
                        listda.image3.setImageBitmap(null);
                        listda.image1.setVisibility(View.GONE);
                        listda.image2.setVisibility(View.GONE);
                        listda.image3.setVisibility(View.GONE);

                    }
                    // Each image tap opens SpaceImageDetailActivity with the whole link array, the
                    // 1-based slot number as tag, and the tapped view's screen position and size.
                    // overridePendingTransition(0,0) turns off the default activity animation.
                    listda.image1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {



                            Intent intent=new Intent(mActivity,SpaceImageDetailActivity.class);

                            // The whole array is passed, so the viewer gets every image of the
                            // post, not only the one tapped.
                            intent.putExtra("imageUrl1",arrayList.get(position).getImg_links());
                            intent.putExtra("tag",1);
                            int[] location=new int[2];
                            listda.image1.getLocationOnScreen(location);
                            intent.putExtra("locationX",location[0]);
                            intent.putExtra("locationY",location[1]);

                            intent.putExtra("width",listda.image1.getWidth());
                            intent.putExtra("height",listda.image1.getHeight());
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(0,0);
                        }
                    });
                    // Same as the first slot's handler, but it reports slot 2 and image2's
                    // position and size.
                    listda.image2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {



                            Intent intent=new Intent(mActivity,SpaceImageDetailActivity.class);

                            intent.putExtra("imageUrl1",arrayList.get(position).getImg_links());
                            intent.putExtra("tag",2);
                            int[] location=new int[2];
                            listda.image2.getLocationOnScreen(location);
                            intent.putExtra("locationX",location[0]);
                            intent.putExtra("locationY",location[1]);

                            intent.putExtra("width",listda.image2.getWidth());
                            intent.putExtra("height",listda.image2.getHeight());
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(0,0);
                        }
                    });
                    // Same again for slot 3, using image3's position and size.
                    listda.image3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {



                            Intent intent=new Intent(mActivity,SpaceImageDetailActivity.class);

                            intent.putExtra("imageUrl1",arrayList.get(position).getImg_links());
                            intent.putExtra("tag",3);
                            int[] location=new int[2];
                            listda.image3.getLocationOnScreen(location);
                            intent.putExtra("locationX",location[0]);
                            intent.putExtra("locationY",location[1]);

                            intent.putExtra("width",listda.image3.getWidth());
                            intent.putExtra("height",listda.image3.getHeight());
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(0,0);
                        }
                    });
                }



            // The avatar loads only when the post carries a user image.
            if (arrayList.get(position).getUser_image()!=null&&((Integer)listda.pic.getTag()).intValue()==position){
                ImageLoader.getInstance().displayImage(arrayList.get(position).getUser_image(),listda.pic,options);
            }
            // Falls back to the numeric user id when the nick name is null or empty.
            if (arrayList.get(position).getNick_name()!=null&&arrayList.get(position).getNick_name().length()>0){
                listda.name.setText(arrayList.get(position).getNick_name());
            }
                else {
                listda.name.setText(arrayList.get(position).getUser_id()+"");
            }
//列表文字信息



              listda.time.setText(arrayList.get(position).getSpace_time());
            // Position, praise count and comment count come straight from the model on every bind,
            // so recycled rows are overwritten.
            listda.area.setText(arrayList.get(position).getPosition());
            listda.zan.setText(String.valueOf(arrayList.get(position).getPraise_count()));

            listda.plun.setText(String.valueOf(arrayList.get(position).getComt_count()));

            // The icon follows the model's is_praised flag; the click handler below reads this
            // icon to decide whether to send.
            if (arrayList.get(position).isIs_praised()){
            listda.praise.setImageResource(R.drawable.tweet_praise);
        }
        else {
            listda.praise.setImageResource(R.drawable.tweet_praise_not);
        }

        //点赞
        // A praise is one-way: the click is sent only while the icon is not the praised drawable.
        // It is detected by comparing drawable constant states, so the icon itself holds the
        // state.
        listda.praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // only send a praise when the button does not already show the praised state
                if (!listda.praise.getDrawable().getCurrent().getConstantState().equals(mActivity.getResources().getDrawable(R.drawable.tweet_praise).getConstantState()))
                {

                    // The icon is switched first, and it is this drawable that the check above
                    // compares on the next tap.
                    listda.praise.setImageResource(R.drawable.tweet_praise);
                    Asycn asycn = new Asycn();
                    JSONObject jsonObject=new JSONObject();
                    // The model's count and is_praised are updated too, so a rebound row stays
                    // praised and shows the new count.
                    arrayList.get(position).setPraise_count(arrayList.get(position).getPraise_count()+1);
                    arrayList.get(position).setIs_praised(true);
                    listda.zan.setText(String.valueOf(arrayList.get(position).getPraise_count()));
                    // A JSONException is only printed, and the request is still sent with whatever
                    // fields were put before the failure.
                    try {
                        jsonObject.put("trend_id",arrayList.get(position).getTrend_id());
                        SharedPreferences sharedPreferences=mActivity.getSharedPreferences("user",Context.MODE_PRIVATE);

                        jsonObject.put("user_id",sharedPreferences.getString("user_id",null));
                        jsonObject.put("user_session",sharedPreferences.getString("user_session",null));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Sent with the action name trend.praise; there is no matching request to
                    // remove a praise.
                    asycn.request(mActivity,jsonObject, "trend.praise");
                    asycn.execute("");}
                }

        });


    } return view;
    }
}
