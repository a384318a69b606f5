/*
 * Binds a list of Index trend entries to rows of the indexlist layout, reusing inflated rows
 * through a holder kept in each row view's tag. Each row holds several panels. getView shows one
 * of them according to the entry's trend type letter and whether the adapter was built with the
 * extra gz string, and fills it with text and with images loaded through Universal Image Loader.
 * It then fills the header that all rows share: avatar, name, time, place, praise count and
 * comment count. Click handlers start the image viewer, profile, project or activity screens, and
 * the praise button updates the row's Index in place before sending a trend.praise request. The
 * "user" shared preferences decide whether praise and comment handlers are attached and whether an
 * avatar tap may open a profile.
 */
package com.elrovel.www.cf.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Activity.SpaceImageDetailActivity;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Index;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.Tishi;
import com.elrovel.www.cf.view.CircularImage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a caller-supplied ArrayList<Index> held by reference, so a praise tap changes the
 * caller's own entries.
 */
public class IndexUpdateAdapter extends BaseAdapter {
    /**
     * Options with the default portrait placeholder, used for avatars and the gallery thumbnails;
     * rebuilt on every getView call.
     */
    DisplayImageOptions options;
    /**
     * Options with the rectangular loading picture, used for banners, recruit backgrounds and the
     * project picture in follow-screen recruit rows.
     */
    DisplayImageOptions options1;
    ArrayList<Index> arrayList;
    Cursor mCursor;
    /**
     * The "user" preferences, fetched on each getView; an absent or empty user_id counts as not
     * logged in.
     */
    SharedPreferences user;
    LayoutInflater mInflater;
    /**
     * Used for inflation, preferences, resources and for starting every intent in this adapter.
     */
    Activity mActivity;
    /**
     * Null selects the main-feed layouts; any non-null value, set only by the three-argument
     * constructor, selects the follow-screen layouts, and the string's content is never read.
     */
    String gz = null;

    /**
     * Row holder: the child views of one inflated indexlist row, looked up once and stored as the
     * row's tag so that recycled rows skip findViewById.
     */
    class Listda {
        TextView name;
        TextView time;
        TextView area;
        TextView pjnme;//实际项目名称
        TextView pjly;//需要什么
        TextView pjjs;//项目介绍
        TextView zan;
        TextView plun;
        TextView tucao;
        TextView recruit_sign;
        TextView recruit_content;
        ImageView area_tubiao;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageButton praise;
        ImageButton plun1;
        RelativeLayout project;
        RelativeLayout recruit;
        RelativeLayout activity;
        RelativeLayout gz_recruit;
        TextView zm_sign;
        TextView want_text;
        ImageButton tucaopic1;//关注动态吐槽图
        ImageView recruit_bag;
        RelativeLayout index_tucao;//问答界面

        CircularImage pic;
        ImageView logo;
        ImageView hengfu;
        ImageView hengfu1;
        ImageButton share;
        boolean tag;
    }


    /**
     * Main-feed constructor; gz stays null, so getView uses the A/B/D panels.
     */
    public IndexUpdateAdapter(Activity Activity, ArrayList<Index> list) {
        mActivity = Activity;
        this.arrayList = list;
        mInflater = LayoutInflater.from(mActivity);
    }

    /**
     * Follow-screen constructor; passing any non-null gz switches getView to the C/A/B follow
     * layouts.
     */
    public IndexUpdateAdapter(Activity Activity, ArrayList<Index> list, String gz) {//关注界面的适配器
        mActivity = Activity;
        this.arrayList = list;
        this.gz = gz;
        mInflater = LayoutInflater.from(mActivity);
    }

    /**
     * Row count is the list size at the moment of the call.
     */
    public int getCount() {
        return arrayList.size();
    }

    /**
     * Always returns null; getView reads entries straight from arrayList by position instead.
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * The position doubles as the id, so ids do not follow an entry if the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }


    /**
     * Binds one row in three stages: set up image options and preferences, choose and fill the
     * panel for the trend type, then fill the shared header and its click handlers. Panel
     * visibilities are set inside the branches because a recycled row keeps whatever panel the
     * previous position left visible.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Default portrait while loading, for an empty URI and on failure; memory and disk cache;
        // EXIF orientation applied; RGB_565 uses 2 bytes per pixel instead of 4;
        // resetViewBeforeLoading clears a recycled view before the new image arrives.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_portrait) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_portrait) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_portrait) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();

        // Same settings as options, but with the rectangular loading picture, suited to wide
        // images.
        options1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_image_rectangle) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.loading_image_rectangle) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.loading_image_rectangle) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();

        // The handlers below read this object when they are tapped, not when the row is bound.
        user = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);
        final Listda da;
        // First use of this row: inflate with a null parent, so the XML root's layout params are
        // not applied, and look up every child once.
        if (convertView == null) {
            da = new Listda();
            da.tag = false;
            convertView = mInflater.inflate(R.layout.indexlist, null);
            da.name = (TextView) convertView.findViewById(R.id.name);
            da.time = (TextView) convertView.findViewById(R.id.time);
            da.area = (TextView) convertView.findViewById(R.id.area);
            da.pjnme = (TextView) convertView.findViewById(R.id.pjname);
            da.pjly = (TextView) convertView.findViewById(R.id.ly);
            da.pjjs = (TextView) convertView.findViewById(R.id.content);
            da.zan = (TextView) convertView.findViewById(R.id.zan);
            da.plun = (TextView) convertView.findViewById(R.id.plun);
            da.tucao = (TextView) convertView.findViewById(R.id.tucao);
            da.recruit_sign = (TextView) convertView.findViewById(R.id.recruit_sign);
            da.recruit_content = (TextView) convertView.findViewById(R.id.recruit_content);
            da.area_tubiao = (ImageView) convertView.findViewById(R.id.area_tubiao);
            da.image1 = (ImageView) convertView.findViewById(R.id.image1);
            da.image2 = (ImageView) convertView.findViewById(R.id.image2);
            da.image3 = (ImageView) convertView.findViewById(R.id.image3);
            da.praise = (ImageButton) convertView.findViewById(R.id.praise);
            da.plun1 = (ImageButton) convertView.findViewById(R.id.plun1);
            da.project = (RelativeLayout) convertView.findViewById(R.id.r3);
            da.recruit = (RelativeLayout) convertView.findViewById(R.id.r4);
            da.activity = (RelativeLayout) convertView.findViewById(R.id.r5);
            da.gz_recruit = (RelativeLayout) convertView.findViewById(R.id.r6);
            da.zm_sign = (TextView) convertView.findViewById(R.id.zm_sign);
            da.want_text = (TextView) convertView.findViewById(R.id.want_text);
            da.tucaopic1 = (ImageButton) convertView.findViewById(R.id.tucaopic1);
            da.recruit_bag = (ImageView) convertView.findViewById(R.id.recruit_bag);
            da.index_tucao = (RelativeLayout) convertView.findViewById(R.id.index_tucao);
            da.pic = (CircularImage) convertView.findViewById(R.id.info_headimageview);
            da.logo = (ImageView) convertView.findViewById(R.id.logo);
            da.hengfu = (ImageView) convertView.findViewById(R.id.hengfu);
            da.hengfu1 = (ImageView) convertView.findViewById(R.id.hengfu1);
            da.share = (ImageButton) convertView.findViewById(R.id.share);
            // Keep the holder on the view so later calls that receive this recycled view can reuse
            // it.
            convertView.setTag(da);
        } else {
            da = (Listda) convertView.getTag();
        }

        // The position is recorded on the banner and the avatar, and the image loads below run
        // only while these tags equal the position being bound.
        da.hengfu.setTag(position);
        da.pic.setTag(position);
        // Main feed: types A, B and D each show their own panel.
        if (this.gz == null) {
            // Type A shows the project panel, with its three texts taken from related2, related4
            // and related3.
            if (arrayList.get(position).getTrend_type().equals("A")) {
                da.project.setVisibility(View.VISIBLE);
                da.activity.setVisibility(View.GONE);
                da.recruit.setVisibility(View.GONE);
                da.index_tucao.setVisibility(View.GONE);
                da.gz_recruit.setVisibility(View.GONE);
                da.pjnme.setText(arrayList.get(position).getRelated2());
                da.pjly.setText(arrayList.get(position).getRelated4());
                da.pjjs.setText(arrayList.get(position).getRelated3());

                // The banner uses the second link when there are exactly two, otherwise the first;
                // e.g. links [x, y] show y, while [x] or [x, y, z] show x. With no links the
                // banner is cleared so a recycled picture does not linger.
                if (arrayList.get(position).getImg_links() != null && arrayList.get(position).getImg_links().length > 0) {
                    if ((Integer) da.hengfu.getTag() == position) {
                        if (arrayList.get(position).getImg_links().length == 2) {
                            ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[1], da.hengfu, options1);
                        } else {
                            ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0], da.hengfu, options1);
                        }
                    }
                } else {
                    da.hengfu.setImageBitmap(null);
                }
            } else if (arrayList.get(position).getTrend_type().equals("B")) {
                // Type B shows the recruit panel, with the sign text taken from the trend content.
                da.recruit.setVisibility(View.VISIBLE);
                da.activity.setVisibility(View.GONE);
                da.project.setVisibility(View.GONE);
                da.index_tucao.setVisibility(View.GONE);
                da.gz_recruit.setVisibility(View.GONE);
                da.recruit_sign.setText(arrayList.get(position).getTrend_content());
                String text = null;
                // Background choice: two links show the second; one link shows it only when
                // related1 is non-zero; otherwise the default recruit banner. A null links array
                // leaves the view as it was.
                if (arrayList.get(position).getImg_links() != null) {
                    if (arrayList.get(position).getImg_links().length == 2) {
                        ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[1], da.recruit_bag, options1);
                    } else if (arrayList.get(position).getImg_links().length == 1 && arrayList.get(position).getRelated1() != 0) {
                        ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0], da.recruit_bag, options1);
                    } else {
                        da.recruit_bag.setImageResource(R.drawable.default_zhaomu_banner);
                    }
                }
                // Roles are joined two per line, each after a circle mark. E.g. [a, b, c] gives
                // "○a  ○b\n○c": at i=1, (i+1)%2 is 0, so two spaces, the role and a newline are
                // added; at i=2 the role is appended directly. A null or empty array leaves text
                // null, which a TextView shows as empty.
                if (arrayList.get(position).getDemand_user_role_text() != null) {
                    for (int i = 0; i < arrayList.get(position).getDemand_user_role_text().length; i++) {
                        if (i == 0) {
                            text = "○" + arrayList.get(position).getDemand_user_role_text()[i];
                        } else {
                            if ((i + 1) % 2 == 0) {
                                text = text + "  ○" + arrayList.get(position).getDemand_user_role_text()[i] + "\n";
                            } else {
                                text = text + "○" + arrayList.get(position).getDemand_user_role_text()[i];
                            }

                        }
                    }
                }

                da.recruit_content.setText(text);

            } else if (arrayList.get(position).getTrend_type().equals("D")) {
                // Type D shows the activity panel, with the banner from the first link or from the
                // rectangle placeholder.
                da.gz_recruit.setVisibility(View.GONE);
                da.recruit.setVisibility(View.GONE);
                da.activity.setVisibility(View.VISIBLE);
                da.project.setVisibility(View.GONE);
                // The shared header further down writes da.name again from the nick name or user
                // id, which replaces this text.
                da.name.setText(arrayList.get(position).getRelated2());
                if (arrayList.get(position).getImg_links() != null && arrayList.get(position).getImg_links().length > 0) {
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0], da.hengfu1, options1);
                } else {
                    da.hengfu1.setImageResource(R.drawable.loading_image_rectangle);
                }
            }
        } else {
            // Follow screen: types C and A show the gallery panel, and B shows the follow-recruit
            // panel.
            if (arrayList.get(position).getTrend_type().equals("C")) {

                da.recruit.setVisibility(View.GONE);
                da.activity.setVisibility(View.GONE);
                da.project.setVisibility(View.GONE);
                da.index_tucao.setVisibility(View.VISIBLE);
                da.gz_recruit.setVisibility(View.GONE);

                // One to three thumbnails are shown by link count; any other count, zero included,
                // clears and hides all three. Clearing bitmaps keeps a recycled row from showing
                // another post's pictures. The links array is read with no null check, so it must
                // be non-null here.
                da.tucao.setText(arrayList.get(position).getTrend_content());
                if (arrayList.get(position).getImg_links().length == 1) {
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0], da.image1, options);
                    da.image1.setVisibility(View.VISIBLE);
                    da.image2.setImageBitmap(null);
                    da.image3.setImageBitmap(null);
                    da.image2.setVisibility(View.GONE);
                    da.image3.setVisibility(View.GONE);
                } else if (arrayList.get(position).getImg_links().length == 2) {
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0], da.image1, options);
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[1], da.image2, options);
                    da.image1.setVisibility(View.VISIBLE);
                    da.image2.setVisibility(View.VISIBLE);
                    da.image3.setImageBitmap(null);
                    da.image3.setVisibility(View.GONE);
                } else if (arrayList.get(position).getImg_links().length == 3) {
                    da.image1.setVisibility(View.VISIBLE);
                    da.image2.setVisibility(View.VISIBLE);
                    da.image3.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0], da.image1, options);
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[1], da.image2, options);
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[2], da.image3, options);
                } else {
                    da.image1.setImageBitmap(null);
                    da.image2.setImageBitmap(null);
                    da.image3.setImageBitmap(null);
                    da.image1.setVisibility(View.GONE);
                    da.image2.setVisibility(View.GONE);
                    da.image3.setVisibility(View.GONE);
                }

                // A thumbnail tap starts SpaceImageDetailActivity with the whole link array, the
                // 1-based index tapped as tag, and the thumbnail's screen position and size;
                // overridePendingTransition(0, 0) turns off the default window animation.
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

                // Same as the first thumbnail, with tag 2 and this view's own bounds.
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

                // Same again, with tag 3 and the third thumbnail's bounds.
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


            } else if (arrayList.get(position).getTrend_type().equals("A")) {

                // Follow-screen type A uses the same gallery panel but shows at most two
                // thumbnails; three or more links clear and hide all of them.
                da.recruit.setVisibility(View.GONE);
                da.activity.setVisibility(View.GONE);
                da.project.setVisibility(View.GONE);
                da.index_tucao.setVisibility(View.VISIBLE);
                da.gz_recruit.setVisibility(View.GONE);

                da.tucao.setText(arrayList.get(position).getTrend_content());
                if (arrayList.get(position).getImg_links().length == 1) {
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0], da.image1, options);
                    da.image1.setVisibility(View.VISIBLE);
                    da.image2.setImageBitmap(null);
                    da.image3.setImageBitmap(null);
                    da.image2.setVisibility(View.GONE);
                    da.image3.setVisibility(View.GONE);
                } else if (arrayList.get(position).getImg_links().length == 2) {
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0], da.image1, options);
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[1], da.image2, options);
                    da.image1.setVisibility(View.VISIBLE);
                    da.image2.setVisibility(View.VISIBLE);
                    da.image3.setImageBitmap(null);
                    da.image3.setVisibility(View.GONE);
                } else {
                    da.image1.setImageBitmap(null);
                    da.image2.setImageBitmap(null);
                    da.image3.setImageBitmap(null);
                    da.image1.setVisibility(View.GONE);
                    da.image2.setVisibility(View.GONE);
                    da.image3.setVisibility(View.GONE);
                }

                // Unlike type C, this passes only the single tapped URL under imageUrl1 and sends
                // no tag extra.
                da.image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, SpaceImageDetailActivity.class);
                        intent.putExtra("imageUrl1", arrayList.get(position).getImg_links()[0]);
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

                // Passes the second link; this branch attaches handlers to the first two
                // thumbnails only.
                da.image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, SpaceImageDetailActivity.class);
                        intent.putExtra("imageUrl1", arrayList.get(position).getImg_links()[1]);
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


            } else if (arrayList.get(position).getTrend_type().equals("B")) {
                // Follow-screen type B: the follow-recruit panel with the sign text and the same
                // two-per-line role list as the main feed.
                da.recruit.setVisibility(View.GONE);
                da.activity.setVisibility(View.GONE);
                da.project.setVisibility(View.GONE);
                da.index_tucao.setVisibility(View.GONE);
                da.gz_recruit.setVisibility(View.VISIBLE);

                da.zm_sign.setText(arrayList.get(position).getTrend_content());
                String text = null;
                if (arrayList.get(position).getDemand_user_role_text() != null) {

                    for (int i = 0; i < arrayList.get(position).getDemand_user_role_text().length; i++) {
                        if (i == 0) {
                            text = "○" + arrayList.get(position).getDemand_user_role_text()[i];

                        } else {
                            if ((i + 1) % 2 == 0) {
                                text = text + "  ○" + arrayList.get(position).getDemand_user_role_text()[i] + "\n";
                            } else {
                                text = text + "○" + arrayList.get(position).getDemand_user_role_text()[i];
                            }
                        }
                    }
                }
                da.want_text.setText(text);

                // The project picture appears only with exactly one link and a positive related1,
                // e.g. one link and related1 = 12 shows it; anything else clears and hides it.
                if (arrayList.get(position).getImg_links().length == 1 && arrayList.get(position).getRelated1() > 0) {
                    da.tucaopic1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(arrayList.get(position).getImg_links()[0], da.tucaopic1, options1);
                } else {
                    da.tucaopic1.setImageBitmap(null);
                    da.tucaopic1.setVisibility(View.GONE);
                }

                // Opens project details through the toprjdetails action with related1 as proj_id;
                // a hidden (GONE) view receives no taps, so this only fires when the picture is
                // shown.
                da.tucaopic1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("proj_id", arrayList.get(position).getRelated1());
                        intent.setAction("android.rioan.cf.toprjdetails");
                        mActivity.startActivity(intent);
                    }
                });
            }

        }


        // Avatar: loads user_image with the portrait options, or the default portrait when there
        // is none.
        if (arrayList.get(position).getUser_image() != null) {
            if ((Integer) da.pic.getTag() == position) {
                ImageLoader.getInstance().displayImage(arrayList.get(position).getUser_image(), da.pic, options);
            }
        } else {
            da.pic.setImageResource(R.drawable.default_portrait);
        }

        // Avatar tap: user ids of 200000 and up open the toentrepreneur action with that id, or
        // call Tishi.tishi when no user_id is stored. Smaller ids on type D rows open activity
        // details with related1 as act_id, and any other case does nothing. E.g. user 150000 on a
        // D row opens the activity.
        da.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrayList.get(position).getUser_id() >= 200000) {
                    if (user.getString("user_id", null) == null || user.getString("user_id", null).length() == 0) {
                        Tishi.tishi(mActivity);
                    } else {
                        Intent intent = new Intent();
                        // The id is sent as a long extra, parsed from its decimal string.
                        intent.putExtra("user_id", Long.parseLong("" + arrayList.get(position).getUser_id()));
                        intent.setAction("android.rioan.cf.toentrepreneur");
                        mActivity.startActivity(intent);
                    }
                } else if (arrayList.get(position).getTrend_type().equals("D")) {
                    Intent intent = new Intent();
                    intent.setAction("android.rioan.cf.actionDetails");
                    intent.putExtra("act_id", arrayList.get(position).getRelated1());
                    mActivity.startActivity(intent);
                }
            }
        });

        // Shows the nick name, or the numeric user id as text when the nick is null or empty, e.g.
        // "200123".
        if (arrayList.get(position).getNick_name() != null && arrayList.get(position).getNick_name().length() > 0) {
            da.name.setText(arrayList.get(position).getNick_name());

        } else {
            da.name.setText("" + arrayList.get(position).getUser_id());
        }
        da.time.setText(arrayList.get(position).getSpace_time());
        da.area.setText(arrayList.get(position).getPosition());
        // The place icon shows only when a non-empty position string is present.
        if (arrayList.get(position).getPosition() != null && arrayList.get(position).getPosition().length() > 0) {
            da.area_tubiao.setVisibility(View.VISIBLE);
        } else {
            da.area_tubiao.setVisibility(View.GONE);
        }
        // The counts come straight from the entry, so a praise tap that bumps praise_count also
        // survives a rebind.
        da.zan.setText(String.valueOf(arrayList.get(position).getPraise_count()));
        da.plun.setText(String.valueOf(arrayList.get(position).getComt_count()));

        // The praise icon follows the entry's is_praised flag; the praise handler sets that flag
        // too, so the filled icon stays after the row is recycled and rebound.
        if (arrayList.get(position).isIs_praised()) {
            da.praise.setImageResource(R.drawable.tweet_praise);
        } else {
            da.praise.setImageResource(R.drawable.tweet_praise_not);
        }


        // The praise and comment handlers are attached only when a non-empty user_id is stored.
        if (user.getString("user_id", null) != null && user.getString("user_id", null).length() != 0) {
            da.praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)//赞
                {


                    // The shown drawable is compared with tweet_praise through their constant
                    // states to tell whether this row is already praised; only an unpraised row
                    // goes on, so a second tap sends nothing.
                    if (!da.praise.getDrawable().getCurrent().getConstantState().equals
                            (mActivity.getResources().getDrawable(R.drawable.tweet_praise).getConstantState())) {
                        da.praise.setImageResource(R.drawable.tweet_praise);
                        // Count, flag and label are updated before the request is sent, without
                        // waiting for its result.
                        arrayList.get(position).setPraise_count(arrayList.get(position).getPraise_count() + 1);
                        arrayList.get(position).setIs_praised(true);
                        Asycn asycn = new Asycn();
                        JSONObject object = new JSONObject();
                        da.zan.setText(String.valueOf(arrayList.get(position).getPraise_count()));
                        // Request body: trend_id plus the stored user_id and user_session; a
                        // JSONException is only printed, and the request is still sent.
                        try {
                            object.put("trend_id", arrayList.get(position).getTrend_id());
                            object.put("user_id", mActivity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", null));
                            object.put("user_session", mActivity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_session", null));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Asycn is given the activity, the body and the method name trend.praise,
                        // then started with an empty argument.
                        asycn.request(mActivity, object, "trend.praise");
                        asycn.execute("");
                    }
                }
            });
            // Comment button: on type A rows it opens project details for related1 with the comt
            // extra set.
            da.plun1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    Log.i("arrayList", "arrayList" + arrayList.get(position).getTrend_type());
                    if (arrayList.get(position).getTrend_type().equals("D")) {
                        Intent intent = new Intent();
                        intent.putExtra("comt", "comt");
                        intent.putExtra("array", String.valueOf(arrayList.get(position)));

                    } else if (arrayList.get(position).getTrend_type().equals("A")) {
                        Intent intent = new Intent();
                        intent.putExtra("comt", "comt");
                        intent.putExtra("proj_id", arrayList.get(position).getRelated1());
                        intent.setAction("android.rioan.cf.toprjdetails");
                        mActivity.startActivity(intent);
                    }
                }
            });


        }

        // Returns the newly inflated or recycled row, now bound to this position.
        return convertView;

    }

}
