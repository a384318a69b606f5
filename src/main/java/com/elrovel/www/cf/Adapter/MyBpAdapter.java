/*
 * Binds a list of Bp_Entity records to list rows in one of two layouts, chosen once by whether the
 * optional tag string was passed to the constructor. getView inflates or recycles a row and fills
 * in its name, logo and date. In the untagged mode it also fills the view count and the default
 * marker, and wires four action buttons. The default button sends a bp.default request and then
 * rewrites the is_default flags in the shared list itself. The edit and send buttons start other
 * screens through intent actions, and the delete button goes through delete(), which asks for
 * confirmation, sends bp.remove and finishes the host activity.
 */
package com.elrovel.www.cf.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Bp_Entity;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.view.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBpAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    Activity mActivity;
    /**
     * Null selects the full my_bp_list row with every button, and any non-null value selects the
     * reduced touzi_bp_list row. It is set only in the constructor, so every row of one adapter
     * uses the same layout and a recycled view always carries a matching Listda.
     */
    String tag;
    ArrayList<Bp_Entity> arrayList;
    DisplayImageOptions options;

    /**
     * Builds the adapter in the full mode, since tag stays null.
     */
    public MyBpAdapter(Activity activity, ArrayList<Bp_Entity> list) {
        mActivity = activity;
        // The caller's list reference is kept, so flag changes made by the default button are
        // visible to whoever owns the list.
        arrayList = list;
        mInflater = LayoutInflater.from(mActivity);
    }

    public MyBpAdapter(Activity activity, ArrayList<Bp_Entity> list, String tag) {
        mActivity = activity;
        arrayList = list;
        this.tag = tag;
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
        // Row ids are simply the positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Display options are rebuilt on every call, with default_portrait used while loading, for
        // an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_portrait)
                .showImageForEmptyUri(R.drawable.default_portrait)
                .showImageOnFail(R.drawable.default_portrait)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        final Listda listda;
        // A row is inflated only when there is no view to recycle; its view lookups are cached in
        // a Listda stored as the view tag, so later calls skip findViewById.
        if (convertView == null) {
            listda = new Listda();
            listda.tag = false;
            if (tag == null) {
                convertView = mInflater.inflate(R.layout.my_bp_list, null);
                listda.prj_name = (TextView) convertView.findViewById(R.id.prj_name);
                listda.bp_name = (TextView) convertView.findViewById(R.id.bp_name);
                listda.mans = (TextView) convertView.findViewById(R.id.mans);
                listda.time = (TextView) convertView.findViewById(R.id.time);
                listda.defaul = (TextView) convertView.findViewById(R.id.defaul);

                listda.bp_delete = (ImageButton) convertView.findViewById(R.id.bp_delete);
                listda.bp_edit = (ImageButton) convertView.findViewById(R.id.bp_edit);
                listda.bp_send = (ImageButton) convertView.findViewById(R.id.bp_send);
                listda.bp_this = (ImageButton) convertView.findViewById(R.id.bp_this);
                listda.logo = (RoundedImageView) convertView.findViewById(R.id.logo);
                convertView.setTag(listda);
            } else {
                // The reduced layout binds only the name, time, delete button and logo; mans,
                // defaul, bp_edit, bp_send and bp_this stay null, which is why every use of them
                // below sits inside the tag == null branch.
                convertView = mInflater.inflate(R.layout.touzi_bp_list, null);
                listda.prj_name = (TextView) convertView.findViewById(R.id.prj_name);
                listda.time = (TextView) convertView.findViewById(R.id.time);
                listda.bp_delete = (ImageButton) convertView.findViewById(R.id.bp_delete);
                listda.logo = (RoundedImageView) convertView.findViewById(R.id.logo);
                convertView.setTag(listda);
            }
        } else {
            listda = (Listda) convertView.getTag();
        }
        listda.prj_name.setText(arrayList.get(position).getBp_name());
        // The logo is shown only for a non-null, non-empty image URL; otherwise it is set to GONE
        // and takes no space in the row.
        if(arrayList.get(position).getProj_image()!=null&&arrayList.get(position).getProj_image().length()>0){
            listda.logo.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(arrayList.get(position).getProj_image(), listda.logo);
        }else {
            listda.logo.setVisibility(View.GONE);
        }
        // Keeps the first ten characters of create_time, so the string must be at least ten
        // characters long or substring throws.
        listda.time.setText(arrayList.get(position).getCreate_time().substring(0, 10));
        // View count, default marker and all button handlers exist only in the full layout, so in
        // the reduced mode no click handler is set at all.
        if (tag == null) {

            listda.mans.setText(arrayList.get(position).getView_count() + "");
            if (arrayList.get(position).getIs_default()) {
                listda.defaul.setText("· 默认");

            } else {
                // Clearing the marker text matters because a recycled row may still show the
                // marker from the entity it displayed before.
                listda.defaul.setText(null);
            }
            // Each getView call sets new listeners that capture this call's position and holder,
            // so a tap always acts on the entity the row currently shows.
            listda.bp_this.setOnClickListener(new View.OnClickListener() {//点击默认
                @Override
                public void onClick(View v) {
                    Asycn asycn = new Asycn();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("user_id", arrayList.get(position).getUser_id());
                        jsonObject.put("bp_id", arrayList.get(position).getBp_id());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The request is started first, and the local flags below are changed right
                    // away without waiting for a reply.
                    asycn.request(mActivity, jsonObject, "bp.default");
                    asycn.execute("");
                    // Tapping the current default only clears this row, which leaves no default.
                    // Otherwise exactly this entry becomes the default: with three entries and
                    // position 1 tapped, entries 0 and 2 are set false and entry 1 true, and
                    // notifyDataSetChanged redraws the other rows so the old default loses its
                    // marker.
                    if(arrayList.get(position).getIs_default()){
                        listda.defaul.setText(null);
                        arrayList.get(position).setIs_default(false);
                    }else{
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (i != position) {
                                arrayList.get(i).setIs_default(false);
                            } else {
                                arrayList.get(i).setIs_default(true);
                                listda.defaul.setText("· 默认");
                            }
                            Log.i("arrayList", "arrayList" + arrayList.get(i).getIs_default());
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            listda.bp_edit.setOnClickListener(new View.OnClickListener() {//点击编辑
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // This is an implicit intent by action string, so the target activity must
                    // declare this action to receive it; the extras carry the edit flag and the
                    // three ids.
                    intent.setAction("android.rioan.cf.toeditbp");
                    intent.putExtra("isEditBp", "yes");
                    intent.putExtra("bp_id", arrayList.get(position).getBp_id());
                    intent.putExtra("proj_id", arrayList.get(position).getProj_id());
                    intent.putExtra("user_id", arrayList.get(position).getUser_id());
                    SharedPreferences bp_edit = mActivity.getSharedPreferences("bp_edit", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = bp_edit.edit();
                    // The BP id is also stored under bp_edit/edit_bpId, and commit() writes it
                    // synchronously, so the value is saved before the next screen starts.
                    editor.putInt("edit_bpId", arrayList.get(position).getBp_id());
                    editor.commit();
                    mActivity.startActivity(intent);
                }
            });
            listda.bp_delete.setOnClickListener(new View.OnClickListener() {//点击删除
                @Override
                public void onClick(View v) {
                    // Only the BP id is passed on; delete() takes the user id from stored
                    // preferences rather than from the entity.
                    delete(arrayList.get(position).getBp_id());
                }
            });
            listda.bp_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.rioan.cf.noticeContact");
                    intent.putExtra("bp", "bp");
                    intent.putExtra("bp_id", arrayList.get(position).getBp_id());
                    // Request code 1000 lets the host activity's onActivityResult tell this result
                    // apart from others.
                    mActivity.startActivityForResult(intent, 1000);
                }
            });
        }
        return convertView;
    }

    /**
     * Row holder kept in each row's view tag; fields that the chosen layout lacks stay null.
     */
    class Listda {
        boolean tag;
        TextView prj_name, bp_name, defaul, mans, time;
        ImageButton bp_delete, bp_edit, bp_send, bp_this;
        RoundedImageView logo;
    }
    /**
     * Shows a confirmation dialog for removing the given BP; nothing is sent unless ok is tapped.
     */
    public void delete(final int bp_id) {

        View view1 = LayoutInflater.from(mActivity).inflate(R.layout.exit_dialog, null);
        TextView content = (TextView) view1.findViewById(R.id.content);
        TextView title = (TextView) view1.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        final Button ok = (Button) view1.findViewById(R.id.ok);
        final Button no = (Button) view1.findViewById(R.id.no);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The custom layout is set on the window after show(), replacing the dialog's stock
        // content with the exit_dialog view.
        window.setContentView(view1);
        // Touches outside don't close the dialog, so the user must pick ok or no.
        mAlertDialog.setCanceledOnTouchOutside(false);
        title.setText("删除");
        content.setText("确定删除?");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Asycn asycn = new Asycn();
                JSONObject jsonObject = new JSONObject();
                try {
                    SharedPreferences user = mActivity.getSharedPreferences("user", Activity.MODE_PRIVATE);
                    // user_id comes from the user preferences and is null if none was stored;
                    // bp_id comes from the argument.
                    jsonObject.put("user_id", user.getString("user_id", null));
                    jsonObject.put("bp_id", bp_id);
                    asycn.request(mActivity, jsonObject, "bp.remove");
                    asycn.execute("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes and the host activity finishes right after the request is
                // started, whatever its result; the adapter's list itself is not changed here.
                mAlertDialog.dismiss();
                mActivity.finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });


    }
}
