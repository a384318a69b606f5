/*
 * Binds a list of Index feed entries to rows of the second_index layout, showing each entry as a
 * project, recruitment, event or post card with its author, time, praise count and comment count.
 * getView inflates a row once, keeps its child views in a Listda holder, and on every call picks
 * the visible sub-layouts from the entry's scence_type and then its trend_type, because a reused
 * row still shows the previous entry's layout. Images load through the Universal Image Loader
 * singleton using two option sets that getView builds. Taps on the avatar, images, praise, comment
 * and share areas start other screens by intent action, send a "trend.praise" request through
 * Asycn, or build share actions in setShareContent and hand them to a CustomShareBoard. Login
 * state comes from the "user" SharedPreferences, which is read again on each bind and each click.
 */
package com.elrovel.www.cf.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Activity.CustomShareBoard;
import com.elrovel.www.cf.Activity.SpaceImageDetailActivity;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Index;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.ConfigUtils;
import com.elrovel.www.cf.help.Tishi;
import com.elrovel.www.cf.view.RoundedImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页adapter
 */
public class Second_IndexUpdateAdapter extends BaseAdapter {

    /**
     * Third constructor argument; it stays null when the two-argument constructor is used.
     */
    String gz = null;
    LayoutInflater mInflater;

    Activity mActivity;
    /**
     * The caller's list itself, not a copy. The praise handler changes its Index entries in place,
     * so the new count and praised flag are still there when the row is bound again.
     */
    ArrayList<Index> arrayList;//本页所放的内容
    Cursor mCursor;
    /**
     * The three share actions are rebuilt by setShareContent on every share tap and read right
     * after it to fill the share board, so they are null until the first share tap.
     */
    private ShareAction sina_shareAction;
    private ShareAction wx_circle_shareAction;
    private ShareAction wx_friend_shareAction;

    /**
     * Rectangle placeholder set, used for project logos and backgrounds, event backgrounds and
     * shared-item logos. It is rebuilt at the start of every getView call.
     */
    DisplayImageOptions options1;//方形图片设置
    /**
     * Portrait placeholder set, used for the author avatar and for the one to three images of a
     * post entry.
     */
    DisplayImageOptions options;//圆形图片设置
    /**
     * The "user" preferences, assigned on each getView. The click listeners read user_id and
     * user_session from it at tap time, so a login or logout after binding is seen on the next
     * tap.
     */
    SharedPreferences user;
    /**
     * The "shared" preferences, assigned and written only inside setShareContent.
     */
    SharedPreferences shared;

    /**
     * Keeps the activity for inflating rows, starting screens and reading preferences. It also
     * keeps the list that getCount and getView index by position.
     */
    public Second_IndexUpdateAdapter(Activity Activity,
                                     ArrayList<Index> list) {//构造函数
        mActivity = Activity;
        arrayList = list;
        mInflater = LayoutInflater.from(mActivity);

    }
    /**
     * Same as the two-argument constructor, and also stores the extra string in gz.
     */
    public Second_IndexUpdateAdapter(Activity Activity,
                                     ArrayList<Index> list, String guanzhu) {//构造函数
        mActivity = Activity;
        arrayList = list;
        gz = guanzhu;
        mInflater = LayoutInflater.from(mActivity);

    }


    /**
     * The row count follows the list's current size. A caller that changes the list has to notify
     * the adapter before the ListView asks for rows again.
     */
    @Override
    public int getCount() {
        return arrayList.size();
    }//得到list的行数

    @Override
    public Object getItem(int i) {
        return null;
    }

    /**
     * Row ids are simply the positions, so they are not stable across list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Rebinds every view in the row for the entry at position, because convertView may carry
     * another entry's visibility, images and listeners. Each listener captures position and the
     * holder, and reads arrayList at tap time, not at bind time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 圆形图片显示相关属性
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_portrait)
                .showImageForEmptyUri(R.drawable.default_portrait)
                .showImageOnFail(R.drawable.default_portrait)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .build();// 构建完成
        //方型图片显示相关属性
        options1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_image_rectangle)
                .showImageForEmptyUri(R.drawable.loading_image_rectangle)
                .showImageOnFail(R.drawable.loading_image_rectangle)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .build();// 构建完成

        // Read again on every bind so the listeners created below see the current login state.
        user = mActivity.getSharedPreferences("user", Activity.MODE_PRIVATE);

        // Final so the anonymous click listeners below can capture the holder and reach the row's
        // views when a tap happens.
        final Listda da;
        // No recycled row is available: inflate the layout once and look up all child views. Later
        // binds of this row skip the findViewById calls.
        if (convertView == null) {
            da = new Listda();
            da.tag = false;
            // Inflated with a null parent, so the row is not attached here; the ListView attaches
            // the returned view itself.
            convertView = mInflater.inflate(R.layout.second_index, null);
            da.prj = (LinearLayout) convertView.findViewById(R.id.prj);//项目布局
            da.other = (LinearLayout) convertView.findViewById(R.id.other);//其他布局
            da.shared_layout = (LinearLayout) convertView.findViewById(R.id.shared_layout);//分享布局
            da.act_content = (LinearLayout) convertView.findViewById(R.id.act_content);//活动信息布局
            da.tucao_layout= (LinearLayout) convertView.findViewById(R.id.tucao_layout);//动态布局
            da.prj_content = (RelativeLayout) convertView.findViewById(R.id.prj_content);//项目信息布局

            da.info_headimageview = (RoundedImageView) convertView.findViewById(R.id.info_headimageview);//用户头像
            da.uname = (TextView) convertView.findViewById(R.id.uname);//用户名称
            da.time = (TextView) convertView.findViewById(R.id.time);//时间
            da.content = (TextView) convertView.findViewById(R.id.content);//文字内容
            da.shared_name = (TextView) convertView.findViewById(R.id.shared_name);//分享标题
            da.shared_content = (TextView) convertView.findViewById(R.id.shared_content);//分享内容
            da.zhaomu = (TextView) convertView.findViewById(R.id.zhaomu);//招募
            da.prj_name = (TextView) convertView.findViewById(R.id.prj_name);
            da.rongzi = (TextView) convertView.findViewById(R.id.rongzi);// 融资
            da.city = (TextView) convertView.findViewById(R.id.city);//地点
            da.status = (TextView) convertView.findViewById(R.id.status);//阶段
            da.prj_sign = (TextView) convertView.findViewById(R.id.prj_sign);//项目简述
            da.act_time = (TextView) convertView.findViewById(R.id.act_time);// 时间
            da.act_loaction = (TextView) convertView.findViewById(R.id.act_loaction);//地点
            da.praise = (TextView) convertView.findViewById(R.id.praise);//赞数量
            da.comment = (TextView) convertView.findViewById(R.id.comment);//评论数量
            da.share = (TextView) convertView.findViewById(R.id.share);//分享

            da.shared_logo = (RoundedImageView) convertView.findViewById(R.id.shared_logo);//分享图片
            da.image1 = (ImageView) convertView.findViewById(R.id.image1);//图片1
            da.image2 = (ImageView) convertView.findViewById(R.id.image2);//图片2
            da.image3 = (ImageView) convertView.findViewById(R.id.image3);//图片3
            da.logo = (RoundedImageView) convertView.findViewById(R.id.logo);//图片
            da.beij = (ImageView) convertView.findViewById(R.id.beij);//背景
            da.type = (TextView) convertView.findViewById(R.id.type);//类型
            da.praise1 = (ImageView) convertView.findViewById(R.id.praise1);//赞
            da.praise_click = (LinearLayout) convertView.findViewById(R.id.praise_click);//赞
            da.comment_click = (LinearLayout) convertView.findViewById(R.id.comment_click);//评论
            da.share_click = (LinearLayout) convertView.findViewById(R.id.share_click);//分享
            // Storing the holder as the view's tag lets a recycled convertView hand back its
            // cached child views in the else branch.
            convertView.setTag(da);
        } else {
            // Recycled row: reuse the cached views, which still show whatever the previous entry
            // set.
            da = (Listda) convertView.getTag();

        }



        // scence_type "B" is checked first and overrides the trend-type labels. The row uses the
        // text-and-shared-item layout with the recruitment-role text and post image area hidden.
        if(arrayList.get(position).getScence_type()!=null&&arrayList.get(position).getScence_type().equals("B")){//分享
            da.type.setText("分享");
            da.type.setBackgroundResource(R.color.second_green);
            da.prj.setVisibility(View.GONE);
            da.other.setVisibility(View.VISIBLE);
            da.tucao_layout.setVisibility(View.GONE);

            da.zhaomu.setVisibility(View.GONE);
            // An empty or null post text hides the text view, so no blank gap is left above the
            // shared item.
            if (arrayList.get(position).getTrend_content() != null&& arrayList.get(position).getTrend_content().length() != 0) {
                da.content.setVisibility(View.VISIBLE);
                da.content.setText(arrayList.get(position).getTrend_content());
            } else {
                da.content.setVisibility(View.GONE);
            }
            da.shared_layout.setVisibility(View.VISIBLE);

            // The first image link becomes the shared item's logo. With no links, a fixed drawable
            // is chosen: the post icon for trend_type "C", the recruitment icon for every other
            // type.
            if (arrayList.get(position).getImg_links().length > 0) {
                ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0],
                        da.shared_logo, options1);
            } else {
                if(arrayList.get(position).getTrend_type().equals("C")){
                    da.shared_logo.setImageResource(R.drawable.square_tweet);
                }else{
                    da.shared_logo.setImageResource(R.drawable.square_zhaomu);
                }

            }
            // related2 is shown as the shared item's title and related3 as its body text.
            da.shared_name.setText(arrayList.get(position).getRelated2());
            da.shared_content.setText(arrayList.get(position).getRelated3());

        }else  if(arrayList.get(position).getScence_type()!=null&&arrayList.get(position).getScence_type().equals("C")) { //推荐
            da.type.setText("推荐");
            da.type.setBackgroundResource(R.color.second_purple_zhao);
            // Project card: the project block is shown with its info part, and the event info part
            // is hidden. related2 is the name, related4 the stage, related3 the summary, related7
            // the city and related6 the financing.
            if (arrayList.get(position).getTrend_type().equals("A")) {//项目
                da.prj.setVisibility(View.VISIBLE);
                da.other.setVisibility(View.GONE);
                da.prj_content.setVisibility(View.VISIBLE);
                da.act_content.setVisibility(View.GONE);
                da.prj_name.setText(arrayList.get(position).getRelated2());
                da.status.setText(arrayList.get(position).getRelated4());
                da.prj_sign.setText(arrayList.get(position).getRelated3());
                da.city.setText(arrayList.get(position).getRelated7());
                da.rongzi.setText(arrayList.get(position).getRelated6());


                // With two links, link 1 goes to the background and link 0 to the logo. With one
                // link, only the logo is loaded and the background is cleared and hidden. With
                // none, the logo shows the square placeholder.
                if (arrayList.get(position).getImg_links() != null && arrayList.get(position).getImg_links().length > 0) {
                    if (arrayList.get(position).getImg_links().length == 2) {
                        da.beij.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(
                                arrayList.get(position).getImg_links()[1], da.beij, options1);
                        ImageLoader.getInstance().displayImage(
                                arrayList.get(position).getImg_links()[0], da.logo, options1);
                    } else if (arrayList.get(position).getImg_links().length == 1) {
                        // The background is made visible and then hidden again below, so the only
                        // net effect for a single link is a loaded logo and an empty, hidden
                        // background.
                        da.beij.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(
                                arrayList.get(position).getImg_links()[0], da.logo, options1);
                        da.beij.setVisibility(View.GONE);
                        da.beij.setImageBitmap(null);
                    }
                } else {
                    da.logo.setVisibility(View.VISIBLE);
                    da.logo.setImageResource(R.drawable.loading_image_square);
                    da.beij.setVisibility(View.GONE);
                    da.beij.setImageBitmap(null);

                }
            } else if (arrayList.get(position).getTrend_type().equals("B")) {//招募
                // Recruitment card: the text layout is shown with the role list and the post text.
                // The post image area is hidden because it belongs only to trend_type "C".
                da.prj.setVisibility(View.GONE);
                da.other.setVisibility(View.VISIBLE);
                da.tucao_layout.setVisibility(View.GONE);

                da.zhaomu.setVisibility(View.VISIBLE);
                da.content.setVisibility(View.VISIBLE);
                da.content.setText(arrayList.get(position).getTrend_content());
                // Stays null when the entry has no role texts, in which case the role view gets
                // null text.
                String role = null;
                // The shared-item block is shown only when exactly two image links exist, using
                // link 0 as its logo. A null array leaves the block's visibility as it was.
                if (arrayList.get(position).getImg_links() != null) {
                    if (arrayList.get(position).getImg_links().length == 2) {
                        da.shared_layout.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0],
                                da.shared_logo, options1);
                    } else {

                        da.shared_layout.setVisibility(View.GONE);
                    }
                }
                da.shared_name.setText(arrayList.get(position).getRelated2());
                da.shared_content.setText(arrayList.get(position).getRelated3());
                // Roles are joined two per line. For ["a","b","c"]: i=0 gives "○a", i=1 (2%2==0)
                // gives "○a  ○b\n", and i=2 gives "○a  ○b\n○c".
                if (arrayList.get(position).getDemand_user_role_text() != null) {
                    for (int i = 0; i < arrayList.get(position).getDemand_user_role_text().length; i++) {
                        if (i == 0) {
                            role = "○" + arrayList.get(position).getDemand_user_role_text()[i];
                        } else {
                            if ((i + 1) % 2 == 0) {
                                role = role + "  ○" + arrayList.get(position).getDemand_user_role_text()[i] + "\n";
                            } else {
                                role = role + "○" + arrayList.get(position).getDemand_user_role_text()[i];
                            }

                        }

                    }
                }
                da.zhaomu.setText(role);


            } else if (arrayList.get(position).getTrend_type().equals("D")) {//活动
                // Event card: the project block is reused with its event info part in place of the
                // project info. related2 is the title, related5 the time and related4 the place.
                da.other.setVisibility(View.GONE);
                da.prj_content.setVisibility(View.GONE);
                da.prj.setVisibility(View.VISIBLE);
                da.act_content.setVisibility(View.VISIBLE);
                da.prj_name.setText(arrayList.get(position).getRelated2());
                da.act_time.setText(arrayList.get(position).getRelated5());
                da.act_loaction.setText(arrayList.get(position).getRelated4());

                // The first link is loaded as the event background. Without links, the rectangle
                // placeholder is set instead, and visibility is left as the reused row had it.
                if (arrayList.get(position).getImg_links() != null && arrayList.get(position).getImg_links().length > 0) {
                    da.beij.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0],
                            da.beij, options1);
                } else {
                    da.beij.setImageResource(R.drawable.loading_image_rectangle);
                }

            }

            // This is a separate if, not part of the chain above, so a post entry falls through
            // the A/B/D checks and is laid out here. It shows the text layout with the image area.
            if (arrayList.get(position).getTrend_type().equals("C")) {//动态
                da.prj.setVisibility(View.GONE);
                da.zhaomu.setVisibility(View.GONE);
                da.shared_layout.setVisibility(View.GONE);
                da.other.setVisibility(View.VISIBLE);
                da.tucao_layout.setVisibility(View.VISIBLE);
                // getTrend_content() is called without a null check in this branch. An empty
                // string hides the text view.
                if (arrayList.get(position).getTrend_content().length() > 0) {
                    da.content.setVisibility(View.VISIBLE);
                    da.content.setText(arrayList.get(position).getTrend_content());
                } else {
                    da.content.setVisibility(View.GONE);
                }


                // The image count picks how many of the three image views show. Each view left
                // unused is cleared and set GONE so a recycled row does not keep an older picture.
                if (arrayList.get(position).getImg_links() != null && arrayList.get(position).getImg_links().length == 1) {
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0],
                            da.image1, options);

                    da.image1.setVisibility(View.VISIBLE);
                    da.image2.setImageBitmap(null);
                    da.image3.setImageBitmap(null);
                    da.image2.setVisibility(View.GONE);
                    da.image3.setVisibility(View.GONE);
                } else if (arrayList.get(position).getImg_links() != null && arrayList.get(position).getImg_links().length == 2) {
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0],
                            da.image1, options);
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[1],
                            da.image2, options);
                    da.image1.setVisibility(View.VISIBLE);
                    da.image2.setVisibility(View.VISIBLE);
                    da.image3.setImageBitmap(null);
                    da.image3.setVisibility(View.GONE);
                } else if (arrayList.get(position).getImg_links() != null && arrayList.get(position).getImg_links().length == 3) {
                    da.image1.setVisibility(View.VISIBLE);
                    da.image2.setVisibility(View.VISIBLE);
                    da.image3.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance()
                            .displayImage(arrayList.get(position).getImg_links()[0],
                                    da.image1, options);
                    ImageLoader.getInstance()
                            .displayImage(arrayList.get(position).getImg_links()[1],
                                    da.image2, options);
                    ImageLoader.getInstance()
                            .displayImage(arrayList.get(position).getImg_links()[2],
                                    da.image3, options);
                } else {
                    // No links, or more than three: all three image views are cleared and hidden.
                    da.image1.setImageBitmap(null);
                    da.image2.setImageBitmap(null);
                    da.image3.setImageBitmap(null);
                    da.image1.setVisibility(View.GONE);
                    da.image2.setVisibility(View.GONE);
                    da.image3.setVisibility(View.GONE);
                }
                // Listeners are set on all three image views even when some are hidden. A tap
                // opens the image detail screen with the entry's whole link array.
                da.image1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, SpaceImageDetailActivity.class);
                        intent.putExtra("imageUrl1", arrayList.get(position).getImg_links());
                        // "tag" is the 1-based index of the tapped image within the link array
                        // passed as "imageUrl1".
                        intent.putExtra("tag", 1);
                        int[] location = new int[2];
                        // The tapped view's on-screen position and size, measured at tap time, go
                        // to the detail screen as locationX, locationY, width and height.
                        da.image1.getLocationOnScreen(location);
                        intent.putExtra("locationX", location[0]);
                        intent.putExtra("locationY", location[1]);
                        intent.putExtra("width", da.image1.getWidth());
                        intent.putExtra("height", da.image1.getHeight());
                        mActivity.startActivity(intent);
                        // Passing 0 for both animations turns off the default activity transition
                        // when the detail screen opens.
                        mActivity.overridePendingTransition(0, 0);
                    }
                });
                da.image2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mActivity, SpaceImageDetailActivity.class);
                        intent.putExtra("imageUrl1", arrayList.get(position).getImg_links());
                        intent.putExtra("tag", 2);
                        int[] location = new int[2];
                        da.image2.getLocationOnScreen(location);
                        intent.putExtra("locationX", location[0]);
                        intent.putExtra("locationY", location[1]);
                        intent.putExtra("width", da.image2.getWidth());
                        intent.putExtra("height", da.image2.getHeight());
                        mActivity.startActivity(intent);


                        mActivity.overridePendingTransition(0, 0);
                    }
                });
                da.image3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, SpaceImageDetailActivity.class);
                        intent.putExtra("imageUrl1", arrayList.get(position).getImg_links());
                        intent.putExtra("tag", 3);
                        int[] location = new int[2];
                        da.image3.getLocationOnScreen(location);
                        intent.putExtra("locationX", location[0]);
                        intent.putExtra("locationY", location[1]);
                        intent.putExtra("width", da.image3.getWidth());
                        intent.putExtra("height", da.image3.getHeight());
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(0, 0);

                    }
                });
            }

        }else {
            // All other scence_type values, including null, label the row by trend_type alone,
            // with one label and colour for each type.
            if (arrayList.get(position).getTrend_type().equals("A")) {//项目
                da.type.setText("项目");
                da.type.setBackgroundResource(R.color.second_bule);
                da.prj.setVisibility(View.VISIBLE);
                da.other.setVisibility(View.GONE);
                da.prj_content.setVisibility(View.VISIBLE);
                da.act_content.setVisibility(View.GONE);
                da.prj_name.setText(arrayList.get(position).getRelated2());
                da.status.setText(arrayList.get(position).getRelated4());
                da.prj_sign.setText(arrayList.get(position).getRelated3());
                da.city.setText(arrayList.get(position).getRelated7());
                // Unlike the recommended branch, the financing value here gets "W" appended; for
                // example, related6 "50" is shown as "50W".
                da.rongzi.setText(arrayList.get(position).getRelated6()+"W");


                if (arrayList.get(position).getImg_links() != null && arrayList.get(position).getImg_links().length > 0) {
                    if (arrayList.get(position).getImg_links().length == 2) {
                        da.beij.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(
                                arrayList.get(position).getImg_links()[1], da.beij, options1);
                        ImageLoader.getInstance().displayImage(
                                arrayList.get(position).getImg_links()[0], da.logo, options1);
                    } else if (arrayList.get(position).getImg_links().length == 1) {
                        da.beij.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(
                                arrayList.get(position).getImg_links()[0], da.logo, options1);
                        da.beij.setVisibility(View.GONE);
                        da.beij.setImageBitmap(null);
                    }
                } else {
                    da.logo.setVisibility(View.VISIBLE);
                    da.logo.setImageResource(R.drawable.loading_image_square);
                    da.beij.setVisibility(View.GONE);
                    da.beij.setImageBitmap(null);

                }
            } else if (arrayList.get(position).getTrend_type().equals("B")) {//招募
                // Same recruitment layout and role formatting as in the recommended branch, with
                // its own label.
                da.type.setText("招募");
                da.type.setBackgroundResource(R.color.second_purple_zhao);
                da.prj.setVisibility(View.GONE);
                da.other.setVisibility(View.VISIBLE);
                da.tucao_layout.setVisibility(View.GONE);

                da.zhaomu.setVisibility(View.VISIBLE);
                da.content.setVisibility(View.VISIBLE);
                da.content.setText(arrayList.get(position).getTrend_content());
                String role = null;
                if (arrayList.get(position).getImg_links() != null) {
                    if (arrayList.get(position).getImg_links().length == 2) {
                        da.shared_layout.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0],
                                da.shared_logo, options1);
                    } else {

                        da.shared_layout.setVisibility(View.GONE);
                    }
                }
                da.shared_name.setText(arrayList.get(position).getRelated2());
                da.shared_content.setText(arrayList.get(position).getRelated3());
                if (arrayList.get(position).getDemand_user_role_text() != null) {
                    for (int i = 0; i < arrayList.get(position).getDemand_user_role_text().length; i++) {
                        if (i == 0) {
                            role = "○" + arrayList.get(position).getDemand_user_role_text()[i];
                        } else {
                            if ((i + 1) % 2 == 0) {
                                role = role + "  ○" + arrayList.get(position).getDemand_user_role_text()[i] + "\n";
                            } else {
                                role = role + "○" + arrayList.get(position).getDemand_user_role_text()[i];
                            }

                        }

                    }
                }
                da.zhaomu.setText(role);


            } else if (arrayList.get(position).getTrend_type().equals("D")) {//活动
                // Same event layout as in the recommended branch, with an orange-coloured label.
                da.type.setText("活动");
                da.type.setBackgroundResource(R.color.second_org);
                da.other.setVisibility(View.GONE);
                da.prj_content.setVisibility(View.GONE);
                da.prj.setVisibility(View.VISIBLE);
                da.act_content.setVisibility(View.VISIBLE);
                da.prj_name.setText(arrayList.get(position).getRelated2());
                da.act_time.setText(arrayList.get(position).getRelated5());
                da.act_loaction.setText(arrayList.get(position).getRelated4());

                if (arrayList.get(position).getImg_links() != null && arrayList.get(position).getImg_links().length > 0) {
                    da.beij.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0],
                            da.beij, options1);
                } else {
                    da.beij.setImageResource(R.drawable.loading_image_rectangle);
                }
            }

            // Post card for the default branch. It matches the recommended branch but also sizes
            // the image views to a third of the screen width.
            if (arrayList.get(position).getTrend_type().equals("C")) {//动态
                da.type.setText("动态");
                da.type.setBackgroundResource(R.color.second_purple_shuo);
                da.prj.setVisibility(View.GONE);
                da.zhaomu.setVisibility(View.GONE);
                da.shared_layout.setVisibility(View.GONE);
                da.other.setVisibility(View.VISIBLE);
                da.tucao_layout.setVisibility(View.VISIBLE);
                if (arrayList.get(position).getTrend_content().length() > 0) {
                    da.content.setVisibility(View.VISIBLE);
                    da.content.setText(arrayList.get(position).getTrend_content());
                } else {
                    da.content.setVisibility(View.GONE);
                }
                // The display width in pixels drives the size of the square image cells.
                WindowManager wm = mActivity.getWindowManager();

                int width = wm.getDefaultDisplay().getWidth();
                Log.i("widthwidth","widthwidth"+width);
                // The same LayoutParams object from image1 is changed and then applied to every
                // visible image view, so all cells share one size.
                ViewGroup.LayoutParams layoutParams = da.image1.getLayoutParams();
                // Each cell is (screen width − 60dp in px) / 3 in both width and height. For
                // example, if the screen is 1080px wide and dip2px gives 180, each cell is
                // 300×300.
                layoutParams.width = (width-Tishi.dip2px(mActivity,60))/3;
                layoutParams.height = (width-Tishi.dip2px(mActivity,60))/3;
                Log.i("layoutParams.weight","widthwidth"+((width-Tishi.dip2px(mActivity,30))/3));
                // As in the recommended branch, the count of links picks the visible cells, here
                // with the computed size applied to each one shown.
                if (arrayList.get(position).getImg_links() != null && arrayList.get(position).getImg_links().length == 1) {
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0],
                            da.image1, options);
                    da.image1.setLayoutParams(layoutParams);
                    da.image1.setVisibility(View.VISIBLE);
                    da.image2.setImageBitmap(null);
                    da.image3.setImageBitmap(null);
                    da.image2.setVisibility(View.GONE);
                    da.image3.setVisibility(View.GONE);
                } else if (arrayList.get(position).getImg_links() != null && arrayList.get(position).getImg_links().length == 2) {
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0],
                            da.image1, options);
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[1],
                            da.image2, options);
                    da.image1.setLayoutParams(layoutParams);
                    da.image2.setLayoutParams(layoutParams);
                    da.image1.setVisibility(View.VISIBLE);
                    da.image2.setVisibility(View.VISIBLE);
                    da.image3.setImageBitmap(null);
                    da.image3.setVisibility(View.GONE);
                } else if (arrayList.get(position).getImg_links() != null && arrayList.get(position).getImg_links().length == 3) {
                    da.image1.setVisibility(View.VISIBLE);
                    da.image2.setVisibility(View.VISIBLE);
                    da.image3.setVisibility(View.VISIBLE);
                    da.image1.setLayoutParams(layoutParams);
                    da.image2.setLayoutParams(layoutParams);
                    da.image3.setLayoutParams(layoutParams);

                    ImageLoader.getInstance()
                            .displayImage(arrayList.get(position).getImg_links()[0],
                                    da.image1, options);
                    ImageLoader.getInstance()
                            .displayImage(arrayList.get(position).getImg_links()[1],
                                    da.image2, options);
                    ImageLoader.getInstance()
                            .displayImage(arrayList.get(position).getImg_links()[2],
                                    da.image3, options);
                } else {
                    da.image1.setImageBitmap(null);
                    da.image2.setImageBitmap(null);
                    da.image3.setImageBitmap(null);
                    da.image1.setVisibility(View.GONE);
                    da.image2.setVisibility(View.GONE);
                    da.image3.setVisibility(View.GONE);
                }
                // Same tap handling as in the recommended post branch: tag 1, 2 or 3 plus the
                // tapped view's bounds are sent to the detail screen.
                da.image1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, SpaceImageDetailActivity.class);
                        intent.putExtra("imageUrl1", arrayList.get(position).getImg_links());
                        intent.putExtra("tag", 1);
                        int[] location = new int[2];
                        da.image1.getLocationOnScreen(location);
                        intent.putExtra("locationX", location[0]);
                        intent.putExtra("locationY", location[1]);
                        intent.putExtra("width", da.image1.getWidth());
                        intent.putExtra("height", da.image1.getHeight());
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(0, 0);
                    }
                });
                da.image2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mActivity, SpaceImageDetailActivity.class);
                        intent.putExtra("imageUrl1", arrayList.get(position).getImg_links());
                        intent.putExtra("tag", 2);
                        int[] location = new int[2];
                        da.image2.getLocationOnScreen(location);
                        intent.putExtra("locationX", location[0]);
                        intent.putExtra("locationY", location[1]);
                        intent.putExtra("width", da.image2.getWidth());
                        intent.putExtra("height", da.image2.getHeight());
                        mActivity.startActivity(intent);


                        mActivity.overridePendingTransition(0, 0);
                    }
                });
                da.image3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, SpaceImageDetailActivity.class);
                        intent.putExtra("imageUrl1", arrayList.get(position).getImg_links());
                        intent.putExtra("tag", 3);
                        int[] location = new int[2];
                        da.image3.getLocationOnScreen(location);
                        intent.putExtra("locationX", location[0]);
                        intent.putExtra("locationY", location[1]);
                        intent.putExtra("width", da.image3.getWidth());
                        intent.putExtra("height", da.image3.getHeight());
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(0, 0);

                    }
                });

            }
        }


        // A null avatar URL shows the default portrait directly. Otherwise the loader shows that
        // same portrait while loading and on failure.
        if (arrayList.get(position).getUser_image() != null) {
            ImageLoader.getInstance().displayImage(arrayList.get(position).getUser_image(),
                    da.info_headimageview, options);
        } else {
            da.info_headimageview.setImageResource(R.drawable.default_portrait);
        }
        // The avatar tap's target depends on the author's user_id and, for low ids, on the trend
        // type.
        da.info_headimageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Authors with user_id at or above 200000 open the entrepreneur screen by intent
                // action, but only when the "user" preferences hold a non-empty user_id. Without
                // one, Tishi.tishi is called instead.
                if (arrayList.get(position).getUser_id() >= 200000) {
                    if (user.getString("user_id", null) == null
                            || user.getString("user_id", null).length() == 0) {
                        Tishi.tishi(mActivity);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("user_id",
                                (long) arrayList.get(position).getUser_id());
                        intent.setAction("android.rioan.cf.toentrepreneur");
                        mActivity.startActivity(intent);
                    }

                } else {
                    // Below that threshold, only event entries react, opening the event details
                    // screen with related1 as act_id.
                    if (arrayList.get(position).getTrend_type().equals("D")) {
                        Intent intent = new Intent();
                        intent.setAction("android.rioan.cf.actionDetails");
                        intent.putExtra("act_id", arrayList.get(position).getRelated1());
                        mActivity.startActivity(intent);
                    }
                }

            }
        });

        // With no nickname, the numeric user_id is shown as text; for example, 12 becomes "12".
        if (arrayList.get(position).getNick_name() != null && arrayList.get(position).getNick_name().length() > 0) {
            da.uname.setText(arrayList.get(position).getNick_name());
        } else {
            da.uname.setText(""+arrayList.get(position).getUser_id());
        }
        // space_time is shown as received, with no formatting.
        da.time.setText(arrayList.get(position).getSpace_time());
        // A count of zero or less shows the word "赞" in place of a number; the comment count below
        // works the same way with "评论".
        if (arrayList.get(position).getPraise_count() > 0) {
            da.praise.setText(String.valueOf(arrayList.get(position).getPraise_count()));
        } else {
            da.praise.setText("赞");
        }
        if (arrayList.get(position).getComt_count() > 0) {
            da.comment.setText(String.valueOf(arrayList.get(position).getComt_count()));
        } else {
            da.comment.setText("评论");
        }
        // The praise icon follows the entry's is_praised flag, so a recycled row does not keep
        // another entry's state.
        if (arrayList.get(position).isIs_praised()) {
            da.praise1.setImageResource(R.drawable.btn_praise_yet);
        } else {
            da.praise1.setImageResource(R.drawable.btn_praise);
        }
        // The praise listener is registered only for a logged-in user; when no user_id is stored,
        // no listener is set on this bind.
        if (user.getString("user_id", null) == null
                || user.getString("user_id", null).length() == 0) {

        } else {
            da.praise_click.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The icon's drawable state is compared with that of the praised icon, so a
                    // second tap on an already-praised icon does nothing.
                    if (!da.praise1.getDrawable().getCurrent().getConstantState()
                            .equals(mActivity.getResources().getDrawable(R.drawable.btn_praise_yet).getConstantState())) {
                        da.praise1.setImageResource(R.drawable.btn_praise_yet);
                        // The count rises before the is_praised check, and the change is made in
                        // place in the list entry so it survives rebinds.
                        arrayList.get(position).setPraise_count(arrayList.get(position).getPraise_count() + 1);//赞数量增加一
                        // The request is sent and the text updated only when the model was not yet
                        // praised. This sets the flag first, so the request goes out once per
                        // entry.
                        if (!arrayList.get(position).isIs_praised()) {
                            //设置已赞
                            arrayList.get(position).setIs_praised(true);
                            Asycn asycn = new Asycn();
                            JSONObject jsonObject = new JSONObject();
                            da.praise.setText(String.valueOf(arrayList.get(position).getPraise_count()));
                            try {
                                jsonObject.put("trend_id",
                                        arrayList.get(position).getTrend_id());
                                // user_id and user_session are read fresh from the "user"
                                // preferences, with "" when a key is missing.
                                jsonObject.put("user_id",
                                        mActivity.getSharedPreferences("user", Activity.MODE_PRIVATE).getString("user_id",""));
                                jsonObject.put("user_session",
                                        mActivity.getSharedPreferences("user", Activity.MODE_PRIVATE).getString("user_session",""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The JSON body and the method name "trend.praise" are passed to
                            // request before execute is called on the same Asycn instance.
                            asycn.request(mActivity, jsonObject, "trend.praise");
                            asycn.execute("");

                        }
                    }


                }
            });

        }
        // Sharing needs a stored user_id; an empty or missing one calls Tishi.tishi instead.
        da.share_click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user.getString("user_id", "").equals("")) {
                    Tishi.tishi(mActivity);
                } else {
                    // 没有图片时以null分享，使用默认logo
                    String firstImage = arrayList.get(position).getImg_links() != null && arrayList.get(position).getImg_links().length > 0 ? arrayList.get(position).getImg_links()[0] : null;

                    // setShareContent has to run before the array below is built, because it
                    // assigns the three ShareAction fields that the array reads.
                    if (arrayList.get(position).getTrend_type().equals("A")) {//项目

                        setShareContent(arrayList.get(position).getRelated3(),"项目-"+arrayList.get(position).getRelated2(),firstImage,"proj",arrayList.get(position).getRelated1(),arrayList.get(position).getTrend_type());
                    } else if (arrayList.get(position).getTrend_type().equals("B")) {//招募
                        // A recruitment with a non-empty related2 is shared as "招聘-" plus related2
                        // with the first image. Otherwise it is shared under "招聘" alone with no
                        // image, which falls back to the app logo.
                        if (arrayList.get(position).getRelated2() != null&& arrayList.get(position).getRelated2().length()>0){
                            setShareContent(arrayList.get(position).getTrend_content(),"招聘-"+arrayList.get(position).getRelated2(),firstImage,"demand",arrayList.get(position).getTrend_id(),arrayList.get(position).getTrend_type());

                        }else {
                            setShareContent(arrayList.get(position).getTrend_content(),"招聘",null,"demand",arrayList.get(position).getTrend_id(),arrayList.get(position).getTrend_type());

                        }
                    } else if (arrayList.get(position).getTrend_type().equals("C")) {//动态

                        // Posts are shared with their text and first image, or with no image when
                        // the link array is null or empty.
                        if (arrayList.get(position).getImg_links() != null &&arrayList.get(position).getImg_links().length>0){
                            setShareContent(arrayList.get(position).getTrend_content(),"动态",arrayList.get(position).getImg_links()[0],"tweet",arrayList.get(position).getTrend_id(),arrayList.get(position).getTrend_type());

                        }else {
                            setShareContent(arrayList.get(position).getTrend_content(),"动态",null,"tweet",arrayList.get(position).getTrend_id(),arrayList.get(position).getTrend_type());
                        }
                    } else if (arrayList.get(position).getTrend_type().equals("D")) {//活动
                        // Event share text is built from place and time. For example, related4 "X"
                        // and related5 "Y" give "地点：X\n时间：Y".
                        setShareContent("地点："+arrayList.get(position).getRelated4()+"\n时间："+arrayList.get(position).getRelated5()
                                ,"活动-"+arrayList.get(position).getRelated2(),firstImage,"act",arrayList.get(position).getRelated1(),arrayList.get(position).getTrend_type());

                    }
                    // The board receives the actions in a fixed order: SINA at index 0,
                    // WEIXIN_CIRCLE at 1 and WEIXIN at 2.
                    ShareAction[] shareActions = new ShareAction[3];
                    shareActions[0] = sina_shareAction;//分享到的新浪微博的内容
                    shareActions[1] = wx_circle_shareAction;//分享到的微信朋友圈的内容
                    shareActions[2] = wx_friend_shareAction;//分享到的微信好友的内容
                    CustomShareBoard shareBoard = new CustomShareBoard(mActivity, shareActions);

                    // The board is anchored to the window's decor view at the bottom, with no
                    // offset.
                    shareBoard.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }

            }
        });

        // Comment taps route by trend type. Only the event case works without a stored user_id,
        // and any other case while logged out does nothing.
        da.comment_click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (arrayList.get(position).getTrend_type().equals("D")) {//活动
                    Intent intent = new Intent();
                    intent.putExtra("comt", "comt");
                    // The whole entry is passed as its String.valueOf text, together with act_id
                    // from related1.
                    intent.putExtra("array", String.valueOf(arrayList.get(position)));
                    intent.putExtra("act_id", arrayList.get(position).getRelated1());
                    intent.putExtra("message", "message");
                    intent.setAction("android.rioan.cf.actionDetails");
                    mActivity.startActivity(intent);

                } else if (!user.getString("user_id", "").equals("")&&arrayList.get(position).getTrend_type().equals("A")) {//项目
                    // Projects open the project details screen with related1 as proj_id.
                    Intent intent = new Intent();
                    intent.putExtra("comt", "comt");
                    intent.putExtra("proj_id", arrayList.get(position).getRelated1());
                    intent.setAction("android.rioan.cf.toprjdetails");
                    mActivity.startActivity(intent);
                } else if (!user.getString("user_id", "").equals("")&&(arrayList.get(position).getTrend_type().equals("C")||arrayList.get(position).getTrend_type().equals("B"))) {//招募,动态
                    // Posts and recruitments open the trend comment screen keyed by trend_id.
                    Intent intent = new Intent();
                    intent.putExtra("trend_id", arrayList.get(position).getTrend_id());
                    intent.putExtra("message", "message");
                    intent.setAction("android.rioan.cf.totrendcomt");
                    mActivity.startActivity(intent);
                }


            }
        });

        // The same view object is returned whether it was inflated or recycled.
        return convertView;
    }

    /**
     * Row holder stored as the tag of each inflated row, so recycled rows skip the view lookups.
     * It holds every child view that getView shows, hides, fills or attaches listeners to.
     */
    class Listda {
        RoundedImageView info_headimageview, shared_logo, logo;
        LinearLayout act_content, shared_layout, prj, other,tucao_layout;
        boolean tag;
        TextView uname, time, content, shared_name, shared_content, zhaomu, prj_name, rongzi, city, status, prj_sign, act_time, act_loaction, praise, comment, share, type;
        ImageView image1, image2, image3, beij;
        ImageView praise1;
        RelativeLayout prj_content;
        LinearLayout praise_click;
        LinearLayout comment_click;
        LinearLayout share_click;


    }


    /**
     * Builds the three share actions from one entry and records the same data in the "shared"
     * preferences. The link target is the configured base URL plus "/share/" plus sharePath plus
     * "?id=" plus id.
     */
    private void setShareContent(String shareContent,String title,String imaUrl,String sharePath,int id,String type) {
        UMImage urlImage;
        // A null image URL falls back to the bundled logo drawable, so every action always carries
        // an image.
        if(imaUrl!=null){
            urlImage = new UMImage(mActivity, imaUrl);
        }else{
            urlImage = new UMImage(mActivity, R.drawable.logo);
        }



        // The last shared item's content, title, image URL and id are saved here, replacing
        // whatever the previous share stored.
        shared = mActivity.getSharedPreferences("shared", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("shareContent", shareContent);
        editor.putString("title", title);
        editor.putString("imaUrl", imaUrl);
        editor.putInt("id", id);
        // The feed trend type is saved as a different letter: A becomes B, B becomes E, C becomes
        // F and D becomes A. Any other type leaves the "type" key unwritten.
        if(type.equals("A")){
            editor.putString("type", "B");
        }else if(type.equals("B")){
            editor.putString("type", "E");
        }else if(type.equals("C")){
            editor.putString("type", "F");
        }else if(type.equals("D")){
            editor.putString("type", "A");
        }

        // commit writes synchronously on the calling thread, so the values are stored before the
        // share actions are built.
        editor.commit();
        String url = null;
        try {
            // The base URL is the "URL" property, or the string "null" when the property is
            // missing. If loading throws, the message is shown as a toast and url stays null.
            url = ConfigUtils.getUrlProperties(mActivity).getProperty("URL", "null");
        } catch (Exception e) {
            Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // For example, with URL "base", sharePath "proj" and id 12, the target becomes
        // "base/share/proj?id=12". Both WEIXIN actions use the same title, text, image and target.
        wx_friend_shareAction = new ShareAction(mActivity).setPlatform(
                SHARE_MEDIA.WEIXIN)
                .withTitle("来自创友+的" + title).withText(shareContent)
                .withTargetUrl(url+"/share/"+sharePath+"?id="+id)
                .withMedia(urlImage);

        wx_circle_shareAction = new ShareAction(mActivity).setPlatform(
                SHARE_MEDIA.WEIXIN_CIRCLE)
                .withTitle("来自创友+的" + title).withText(shareContent)
                .withMedia(urlImage)
                .withTargetUrl(url+"/share/"+sharePath+"?id="+id);

        // The SINA action ignores the entry's title, text and target URL; it always shares a fixed
        // promotional text together with the entry's image.
        sina_shareAction = new ShareAction(mActivity).setPlatform(
                SHARE_MEDIA.SINA)
                .withText("来自创友-创业者的好基友。http://www.share-site.example")
                .withMedia(urlImage);


    }

}
