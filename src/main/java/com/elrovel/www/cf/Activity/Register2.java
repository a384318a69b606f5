/*
 * Collects a user's profile fields, lets them pick an avatar by camera or gallery with cropping,
 * and submits the result as a "user.modify" request. Option lists arrive as JSON strings in the
 * launching intent, and the city list comes from the "config" preferences. The stored user_type in
 * the "user" preferences decides the layout in onCreate and which fields onClick sends. Each
 * choice field starts a chooser activity with request code 5432, and onActivityResult writes the
 * returned name into the matching TextView. On submit, onClick maps those display names back to
 * ids, and the async reply saves a few fields and opens MainActivity.
 */
package com.elrovel.www.cf.Activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.City;
import com.elrovel.www.cf.Entity.Config;
import com.elrovel.www.cf.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Register2 extends BaseActivity {
    ImageView head;
    /**
     * Option lists decoded from intent extras. showPopupWindow and onClick compare lists by
     * reference, so these exact objects must be the ones passed around, not copies.
     */
    ArrayList<Config> user_role, pioneer_state, investment_state, investment_area, service_support, touzhi_jibe;
    /**
     * Roles whose user_type is "1", filled from user_role in onCreate; offered to users whose
     * stored type is not "2".
     */
    ArrayList<Config> user_role1;
    /**
     * Roles whose user_type is "2", offered only when the stored user_type is "2".
     */
    ArrayList<Config> user_role2;
    /**
     * City list read from the "config" preferences under key "city"; stays null when nothing is
     * stored there.
     */
    ArrayList<City> cities;
    /**
     * co_name is the company field for type "1" users, and co_name_tz is the one shown instead for
     * type "2" users.
     */
    EditText nick_name, school, user_sign, co_name, co_name_tz, status;
    RelativeLayout r1;
    /**
     * These TextViews hold display names, not ids; onClick turns names back into ids by matching
     * them against the Config lists.
     */
    TextView cgstatus, cgjl, cgedu, wanc, user1, status1, pianhaojd, pianhaoly, zhichi, year, work_year, city;
    Button subBtn;
    Intent intent;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell the
     * camera, gallery, crop and chooser results apart.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int PHOTO_PICKED_WITH_DATA1 = 3025;
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int PHOTO_REQUEST_CUT = 3011;
    /**
     * Evaluated once when the class loads, so it reflects the external storage path at that
     * moment.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    private File mCurrentPhotoFile;// 照相机拍照得到的图片
    /**
     * jsonObject holds the request body and is then overwritten with the parsed reply in
     * onPostExecute.
     */
    JSONObject jsonObject, detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register1);
        nick_name = (EditText) findViewById(R.id.edname);
        user_sign = (EditText) findViewById(R.id.edsign);
        co_name = (EditText) findViewById(R.id.workjl);
        school = (EditText) findViewById(R.id.edu);
        work_year = (TextView) findViewById(R.id.workyear);
        co_name_tz = (EditText) findViewById(R.id.co_name_tz);
        head = (ImageView) findViewById(R.id.head);
        status = (EditText) findViewById(R.id.status);
        year = (TextView) findViewById(R.id.year);
        cgstatus = (TextView) findViewById(R.id.cgstatus);
        cgjl = (TextView) findViewById(R.id.cgjl);
        city = (TextView) findViewById(R.id.city);
        cgedu = (TextView) findViewById(R.id.cgedu);
        user1 = (TextView) findViewById(R.id.user1);
        status1 = (TextView) findViewById(R.id.status1);
        wanc = (TextView) findViewById(R.id.wanc);
        subBtn = (Button) findViewById(R.id.subBtn);
        r1 = (RelativeLayout) findViewById(R.id.r1);
        pianhaojd = (TextView) findViewById(R.id.pianhaojd);
        pianhaoly = (TextView) findViewById(R.id.pianhaoly);
        zhichi = (TextView) findViewById(R.id.zhichi);
        user_role1 = new ArrayList<Config>();
        user_role2 = new ArrayList<Config>();
        intent = getIntent();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type ArrayList<Config> at runtime, so
        // Gson builds Config objects rather than maps.
        Type type = new TypeToken<ArrayList<Config>>() {
        }.getType();
        final SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
        // Each extra is expected to be a JSON array of Config; an absent extra gives a null list.
        user_role = gson.fromJson(intent.getStringExtra("user_role"), type);
        pioneer_state = gson.fromJson(intent.getStringExtra("pioneer_state"), type);
        investment_state = gson.fromJson(intent.getStringExtra("investment_state"), type);
        investment_area = gson.fromJson(intent.getStringExtra("investment_area"), type);
        service_support = gson.fromJson(intent.getStringExtra("service_support"), type);
        Type type1 = new TypeToken<ArrayList<City>>() {
        }.getType();
        // Read with a null default, so an empty preference leaves cities null, and that null is
        // what the city chooser receives.
        cities = gson.fromJson(config.getString("city", null), type1);
        // Splits roles by user_type. Example: types "1","2","1" put items 0 and 2 in user_role1
        // and item 1 in user_role2; any other type lands in neither list.
        for (int i = 0; i < user_role.size(); i++) {
            if (user_role.get(i).getUser_type().equals("1")) {
                user_role1.add(user_role.get(i));
            }
            if (user_role.get(i).getUser_type().equals("2")) {
                user_role2.add(user_role.get(i));
            }
        }
        final SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        // Every chooser follows one pattern: it sends the option list, a label as "type", and the
        // current text as "name", then waits on request code 5432.
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                intent1.setAction("android.rioan.cf.tochoose");
                intent1.putExtra("list", cities);
                intent1.putExtra("type", "城市");
                intent1.putExtra("name", city.getText().toString());
                // All choosers share request code 5432. onActivityResult tells them apart by the
                // returned "who" extra, whose values are these same labels.
                startActivityForResult(intent1, 5432);
            }
        });
        // The avatar URL and nickname are prefilled only when a non-empty image URL is stored; a
        // stored nickname alone is not shown.
        if (user.getString("user_image", "").length() > 0) {
            ImageLoader.getInstance().displayImage(user.getString("user_image", ""), head);
            nick_name.setText(user.getString("nick_name", ""));
        }
        user1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The role list depends on the stored user type: "2" gets user_role2, and anything
                // else, including a missing value, gets user_role1.
                if (user.getString("user_type", null) != null && user.getString("user_type", null).equals("2")) {
                    Intent intent1 = new Intent();
                    intent1.setAction("android.rioan.cf.tochoose");
                    intent1.putExtra("list", user_role2);
                    intent1.putExtra("type", "角色");
                    intent1.putExtra("name", user1.getText().toString());
                    startActivityForResult(intent1, 5432);
                } else {
                    Intent intent1 = new Intent();
                    intent1.setAction("android.rioan.cf.tochoose");
                    intent1.putExtra("list", user_role1);
                    intent1.putExtra("type", "角色");
                    intent1.putExtra("name", user1.getText().toString());
                    startActivityForResult(intent1, 5432);
                }
            }
        });
        pianhaojd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                intent1.setAction("android.rioan.cf.tochoose");
                intent1.putExtra("list", investment_state);
                intent1.putExtra("type", "偏好阶段");
                intent1.putExtra("name", pianhaojd.getText().toString());
                startActivityForResult(intent1, 5432);
            }
        });
        pianhaoly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                intent1.setAction("android.rioan.cf.tochoose");
                intent1.putExtra("list", investment_area);
                intent1.putExtra("type", "偏好领域");
                intent1.putExtra("name", pianhaoly.getText().toString());
                startActivityForResult(intent1, 5432);
            }
        });
        zhichi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                intent1.setAction("android.rioan.cf.tochoose");
                intent1.putExtra("list", service_support);
                intent1.putExtra("type", "提供支持");
                intent1.putExtra("name", zhichi.getText().toString());
                startActivityForResult(intent1, 5432);
            }
        });
        work_year.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                intent1.setAction("android.rioan.cf.tochoose");
                // The work-year chooser sends no "list" extra, only the label and the current
                // text.
                intent1.putExtra("type", "工龄");
                intent1.putExtra("name", work_year.getText().toString());
                startActivityForResult(intent1, 5432);
            }
        });
        // For type "2" users the form is relabelled and rearranged: company and preference fields
        // are shown, work years, experience and school are hidden, and status picks from
        // touzhi_jibe.
        if (user.getString("user_type", null) != null && user.getString("user_type", null).equals("2")) {
            // Read from the "touzi_jibe" extra; this is the only place touzhi_jibe gets a value,
            // so for other user types it stays null.
            touzhi_jibe = gson.fromJson(intent.getStringExtra("touzi_jibe"), type);
            year.setText("公司");
            co_name_tz.setVisibility(View.VISIBLE);
            work_year.setVisibility(View.GONE);
            cgstatus.setText("投资级别");
            status1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent();
                    intent1.setAction("android.rioan.cf.tochoose");
                    intent1.putExtra("list", touzhi_jibe);
                    intent1.putExtra("type", "投资级别");
                    intent1.putExtra("name", status1.getText().toString());
                    startActivityForResult(intent1, 5432);
                }
            });
            cgjl.setText("偏好阶段");
            cgedu.setText("偏好领域");
            r1.setVisibility(View.VISIBLE);
            pianhaojd.setVisibility(View.VISIBLE);
            pianhaoly.setVisibility(View.VISIBLE);
            co_name.setVisibility(View.GONE);
            school.setVisibility(View.GONE);
        } else {
            // For all other user types, the status field picks from pioneer_state and the labels
            // from the layout are kept.
            status1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent();
                    intent1.setAction("android.rioan.cf.tochoose");
                    intent1.putExtra("list", pioneer_state);
                    intent1.putExtra("type", "状态");
                    intent1.putExtra("name", status1.getText().toString());
                    startActivityForResult(intent1, 5432);
                }
            });
        }
    }

    /**
     * Builds a bottom popup with one TextView per option. Items 0 to 2 go in the top row lay;
     * later items go in lay1, with the column chosen by i % 3. Tapping an item writes its name
     * into the field that owns the list.
     */
    private void showPopupWindow(View view, final ArrayList<Config> arrayList) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View pop = inflater.inflate(R.layout.popup, null, false);
        ImageButton dismiss = (ImageButton) pop.findViewById(R.id.dismiss);
        RelativeLayout lay = (RelativeLayout) pop.findViewById(R.id.popWindow);
        RelativeLayout lay1 = (RelativeLayout) pop.findViewById(R.id.popWindow1);
        // Three LayoutParams objects for the left, centre and right columns, shared by every
        // TextView placed in that column.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The array is sized to the list, so an empty list adds no views and attaches no handlers,
        // and a null list throws here.
        final TextView[] text = new TextView[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            TextView text1 = new TextView(Register2.this);
            // The first three options fill the top row left to right. Example: with five options,
            // items 0, 1 and 2 go in lay as left, centre and right.
            if (i <= 2) {
                text[i] = new TextView(Register2.this);
                text[i].setText(arrayList.get(i).getName());
                if (i == 0) {
                    text[i].setLayoutParams(params);
                    text[i].setGravity(Gravity.LEFT);
                    lay.addView(text[i]);
                }
                if (i == 1) {
                    text[i].setLayoutParams(params1);
                    text[i].setGravity(Gravity.CENTER);
                    lay.addView(text[i]);
                }
                if (i == 2) {
                    text[i].setLayoutParams(params2);
                    text[i].setGravity(Gravity.RIGHT);
                    lay.addView(text[i]);
                }
            } else if (i >= 3) {
                text[i] = new TextView(Register2.this);
                text[i].setText(arrayList.get(i).getName());
                // Continuing the example, item 3 (3 % 3 = 0) goes to the left of lay1 and item 4
                // (4 % 3 = 1) to the centre.
                if (i % 3 == 0) {
                    text[i].setLayoutParams(params);
                    text[i].setGravity(Gravity.LEFT);
                    lay1.addView(text[i]);
                }
                if (i % 3 == 1) {
                    text[i].setLayoutParams(params1);
                    text[i].setGravity(Gravity.CENTER);
                    lay1.addView(text[i]);
                }
                if (i % 3 == 2) {
                    lay1.removeView(text1);
                    text[i].setLayoutParams(params2);
                    text[i].setGravity(Gravity.RIGHT);
                    lay1.addView(text[i]);
                }
            }

        }
        for (int k = 0; k <= text.length - 1; k++) {
            // The tag stores the option's index in arrayList, so text[k] corresponds to
            // arrayList.get(k).
            text[k].setTag(k);
            final int finalK = k;
            text[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("text[k]", "text[k]" + text[finalK].getText().toString());
                    // Targets are chosen by list identity. Role, status and level lists replace
                    // the field's text. Area, stage and support lists append instead, so tapping
                    // "A" then "B" on an empty field gives "A,B".
                    if (arrayList == user_role1) {
                        user1.setText(text[finalK].getText().toString());
                    }
                    if (arrayList == user_role2) {
                        user1.setText(text[finalK].getText().toString());
                    } else if (arrayList == pioneer_state) {
                        status1.setText(text[finalK].getText().toString());
                    } else if (arrayList == touzhi_jibe) {
                        status1.setText(text[finalK].getText().toString());
                    } else if (arrayList == investment_area) {
                        // The comma is added only when the trimmed text is non-empty, so the first
                        // pick has no leading separator.
                        if (pianhaoly.getText().toString().trim().length() == 0) {
                            pianhaoly.append(text[finalK].getText().toString());
                        } else
                            pianhaoly.append("," + text[finalK].getText().toString());
                    } else if (arrayList == investment_state) {
                        if (pianhaojd.getText().toString().trim().length() == 0) {
                            pianhaojd.append(text[finalK].getText().toString());
                        } else
                            pianhaojd.append("," + text[finalK].getText().toString());
                    } else if (arrayList == service_support) {
                        if (zhichi.getText().toString().trim().length() == 0) {
                            zhichi.append(text[finalK].getText().toString());
                        } else
                            zhichi.append("," + text[finalK].getText().toString());
                    }
                }
            });

        }

        // The popup fills the screen width at 200 px tall; the final true makes it focusable, so
        // it takes key and touch input while shown.
        final PopupWindow popWin = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, 200, true);
        popWin.update();
        popWin.setTouchable(true);
        popWin.setOutsideTouchable(true);
        popWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_index_o));
        // The interceptor closes the popup on a touch outside it and consumes only that event; all
        // other touches go on to the popup's views.
        popWin.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popWin.dismiss();
                    result = true;
                }
                return result;
            }
        });
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
            }
        });
        // The popup is placed at the bottom of the window that holds pop, with no offset.
        popWin.showAtLocation(pop, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Handles clicks by view id: subBtn builds and sends the profile update, and wanc goes
     * straight to MainActivity without sending anything.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subBtn:
                Asycn asycn;
                // A new request body is built on every submit, so nothing from an earlier attempt
                // or reply is carried over.
                jsonObject = new JSONObject();
                SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
                // The editor is final so the async callback can save the accepted values once the
                // server replies.
                final SharedPreferences.Editor editor = user.edit();
                try {
                    // Every request carries "type" "A" plus the stored user_id and user_session,
                    // whatever the user type.
                    jsonObject.put("type", "A");
                    jsonObject.put("user_id", user.getString("user_id", null));
                    jsonObject.put("user_session", user.getString("user_session", null));
                    jsonObject.put("nick_name", nick_name.getText().toString());
                    jsonObject.put("user_sign", user_sign.getText().toString());
                    // The avatar is sent only when head has a drawable; the cast requires that
                    // drawable to be a BitmapDrawable.
                    if (head.getDrawable() != null) {
                        jsonObject.put("user_image", imgToBase64("", ((BitmapDrawable) head.getDrawable()).getBitmap(), "JPG"));
                    }
                    jsonObject.put("common_area", city.getText().toString());
                    // Type "1" users send role, status, school, work years and company. Names
                    // shown in the TextViews are turned back into ids by exact name match, and
                    // with no match the key is left out.
                    if (user.getString("user_type", null).equals("1")) {
                        Log.i("useraaa", "useraaa" + user.getString("user_type", null));
                        for (int z = 0; z < user_role1.size(); z++) {
                            if (user_role1.get(z).getName().equals(user1.getText().toString())) {
                                // When several roles share the selected name, each match
                                // overwrites the key, so the last matching id is sent.
                                jsonObject.put("user_role", user_role1.get(z).getId());
                            }
                        }
                        for (int x = 0; x < pioneer_state.size(); x++) {
                            if (pioneer_state.get(x).getName().equals(status1.getText().toString())) {
                                jsonObject.put("pioneer_state", pioneer_state.get(x).getId());
                            }
                        }
                        if (school.getText().toString().trim().length() != 0) {
                            jsonObject.put("school", school.getText().toString());
                        }
                        if (work_year.getText().toString().trim().length() != 0) {
                            // Work-year labels become numbers: "一年以下" becomes 0, "8年以上" becomes 9,
                            // and any other label loses "年", so "3年" is sent as the string "3".
                            if (work_year.getText().toString().equals("一年以下")) {
                                jsonObject.put("work_year", 0);
                            } else if (work_year.getText().toString().equals("8年以上")) {
                                jsonObject.put("work_year", 9);
                            } else {
                                // This local year shadows the year TextView field only inside this
                                // else branch.
                                String year = work_year.getText().toString().replace("年", "");
                                jsonObject.put("work_year", year.trim());
                            }
                        }
                        if (co_name.getText().toString().trim().length() != 0) {
                            jsonObject.put("co_name", co_name.getText().toString());
                        }
                    } else if (user.getString("user_type", null).equals("2")) {
                        // Type "2" users send role, company, position and three comma-joined id
                        // lists built from the multi-choice fields.
                        for (int z = 0; z < user_role2.size(); z++) {
                            if (user_role2.get(z).getName().equals(user1.getText().toString())) {
                                jsonObject.put("user_role", user_role2.get(z).getId());
                            }
                        }
                        StringBuffer area = new StringBuffer();
                        StringBuffer state = new StringBuffer();
                        StringBuffer support = new StringBuffer();
                        // For each option, the field text is split on commas and the option's id
                        // is appended when a piece equals its name. Ids follow list order, not
                        // pick order: options 7 "X" and 9 "Y" with text "Y,X" give "7,9".
                        for (int i = 0; i < investment_area.size(); i++) {
                            // The split runs again for every option. A name entered twice in the
                            // field matches twice, so its id is appended twice.
                            if (pianhaoly.getText().toString().length() != 0) {
                                String[] a = pianhaoly.getText().toString().split(",");
                                for (int j = 0; j < a.length; j++)
                                    if (a[j].toString().equals(investment_area.get(i).getName())) {
                                        if (area.length() == 0) {
                                            area.append(investment_area.get(i).getId());
                                        } else
                                            area.append("," + investment_area.get(i).getId());
                                    }
                            }
                        }
                        for (int i = 0; i < investment_state.size(); i++) {
                            if (pianhaojd.getText().toString().length() != 0) {
                                String[] a = pianhaojd.getText().toString().split(",");
                                for (int j = 0; j < a.length; j++)
                                    if (a[j].toString().equals(investment_state.get(i).getName())) {
                                        if (state.length() == 0) {
                                            state.append(investment_state.get(i).getId());
                                        } else
                                            state.append("," + investment_state.get(i).getId());
                                    }
                            }
                        }
                        for (int i = 0; i < service_support.size(); i++) {
                            if (zhichi.getText().toString().length() != 0) {
                                String[] a = zhichi.getText().toString().split(",");
                                for (int j = 0; j < a.length; j++)
                                    if (a[j].toString().equals(service_support.get(i).getName())) {
                                        if (support.length() == 0) {
                                            support.append(service_support.get(i).getId());
                                        } else
                                            support.append("," + service_support.get(i).getId());
                                    }
                            }
                        }
                        // An id list goes into the body only when at least one name matched;
                        // otherwise the key is left out.
                        if (state.toString().trim().length() != 0) {
                            jsonObject.put("investment_state", state);
                        }
                        if (co_name_tz.getText().toString().trim().length() != 0) {
                            jsonObject.put("co_name", co_name_tz.getText().toString());
                        }
                        if (area.toString().trim().length() != 0) {
                            jsonObject.put("investment_area", area);
                        }
                        // Position is sent only when status1 no longer shows the "请选择" prompt, and
                        // it is sent as display text, not as an id.
                        if (!status1.getText().toString().equals("请选择")) {
                            jsonObject.put("position", status1.getText().toString());
                        }
                        if (support.toString().trim().length() != 0) {
                            jsonObject.put("service_support", support);
                        }
                    }
                    // The reply comes to onPostExecute, so the screen does not wait for it. The
                    // MainActivity jump happens only when errcode equals "AAAAAAA". Any other reply
                    // leaves the user on this screen with no message.
                    asycn = new Asycn() {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            try {
                                if (result != null) {
                                    jsonObject = new JSONObject(result);
                                    if (jsonObject.get("errcode").equals("AAAAAAA")) {
                                        // These values are read from the fields when the reply
                                        // arrives, not when the request was built, so edits made
                                        // in between are the ones saved.
                                        editor.putString("nick_name", nick_name.getText().toString());
                                        editor.putString("user_sign", user_sign.getText().toString());
                                        editor.putString("city", city.getText().toString());
                                        editor.commit();
                                        Intent intent1 = new Intent(Register2.this, MainActivity.class);
                                        // The "messagelist" marker is passed on only when this
                                        // screen was started with it.
                                        if (intent.getStringExtra("messagelist") != null) {
                                            intent1.putExtra("messagelist", "messagelist");
                                        }
                                        // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already
                                        // in the task, the activities above it are finished and
                                        // that instance is brought to the front.
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent1);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // The request is given its body and method name, and its post mode is set,
                    // before execute starts the task.
                    asycn.request(Register2.this, jsonObject, "user.modify");
                    asycn.setPost("post");
                    asycn.execute("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.wanc:
                // Skipping reaches MainActivity the same way a successful submit does, but saves
                // nothing and sends no request.
                Intent intent1 = new Intent(Register2.this, MainActivity.class);
                if (intent.getStringExtra("messagelist") != null) {
                    intent1.putExtra("messagelist", "messagelist");
                }
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    // 选择拍照或从相册获取
    public void doPickPhotoAction(View view) {
        // Wrap our context to inflate list items using correct theme
        final Context dialogContext = new ContextThemeWrapper(Register2.this,
                android.R.style.Theme_Light);
        // Offers two choices in a light-themed dialog: index 0 takes a photo, and index 1 picks
        // from the gallery.
        String cancel = "返回";
        String[] choices;
        choices = new String[2];
        choices[0] = "拍照"; // 拍照
        choices[1] = "从相册中选择"; // 从相册中选择
        ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
                android.R.layout.simple_list_item_1, choices);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("选择拍照或现有照片");
        // A checked item of -1 means nothing starts selected. The listener closes the dialog
        // before acting on which.
        builder.setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // 关闭窗口
                        dialog.dismiss();
                        switch (which) {
                            case 0: // 拍照
                                String status = Environment
                                        .getExternalStorageState();
                                // Taking a photo needs mounted external storage, because the photo
                                // file is created under PHOTO_DIR; otherwise only a toast is
                                // shown.
                                if (status.equals(Environment.MEDIA_MOUNTED)) {
                                    doTakePhoto();// 用户点击了从相机获取按钮
                                } else {
                                    Toast.makeText(Register2.this,
                                            "没有SD卡", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 1:
                                doPickPhotoFromGallery();// 从相册中去获取
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.setNegativeButton(cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    // 调用相机拍照
    protected void doTakePhoto() {
        try {
            // Launch camera to take photo
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            // The file name comes from the current time to the second, so two photos taken in the
            // same second get the same file.
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
            final Intent intent = getTakePickIntent(mCurrentPhotoFile);
            // The camera result returns as CAMERA_WITH_DATA, and onActivityResult then crops
            // mCurrentPhotoFile.
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "选择没有找到照片", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 用当前时间给取得的图片命名
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The pattern gives a 14-digit timestamp in the device's default time zone, followed by
        // ".jpg".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 从相册获取
     */
    protected void doPickPhotoFromGallery() {
        try {
            // Launch picker to choose photo
            final Intent intent;
            // From API 19 the picker returns only a URI under PHOTO_PICKED_WITH_DATA, which crop()
            // then handles. Older versions ask the picker for an 80×80 cropped bitmap, which comes
            // back directly under PHOTO_PICKED_WITH_DATA1.
            if (Build.VERSION.SDK_INT >= 19) {
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                // Logs that the API 19 path was taken.
                Log.i("4.4", "4.4");
            } else {
                intent = getPhotoPickIntent1();
                startActivityForResult(intent, PHOTO_PICKED_WITH_DATA1);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没找到照片", Toast.LENGTH_LONG).show();
        }
    }

    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // EXTRA_OUTPUT tells the camera to write the full image to this file, so the result is
        // read from the file rather than from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    public static Intent getPhotoPickIntent() {
        // Builds a crop request for a square 80×80 image returned inline as the "data" extra, with
        // no source URI set.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.putExtra("crop", "true"); // 设置可以裁剪
        intent.putExtra("aspectX", 1); // 设置宽高比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 80); // 裁剪区的宽
        intent.putExtra("outputY", 80); // 裁剪区的高
        intent.putExtra("return-data", true);
        return intent;
    }

    public static Intent getPhotoPickIntent1() {
        final Intent intent;
        intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true"); // 设置可以裁剪
        intent.putExtra("aspectX", 1); // 设置宽高比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 80); // 裁剪区的宽
        intent.putExtra("outputY", 80); // 裁剪区的高
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored, so the handlers below only run on RESULT_OK.
        if (resultCode != RESULT_OK)
            return;// 是否选择，没选择就不会继续
        switch (requestCode) {
            case PHOTO_REQUEST_CUT: {// 从剪切图片返回的数据
                // Crop results come back as a small bitmap in the "data" extra, because every crop
                // request here sets return-data to true.
                Bitmap photo = data.getParcelableExtra("data");
                head.setImageBitmap(photo);
                break;
            }
            case PHOTO_PICKED_WITH_DATA:// 从文件获取
                // The gallery URI is cropped first, and the bitmap arrives later under
                // PHOTO_REQUEST_CUT.
                crop(data.getData());
                break;
            case CAMERA_WITH_DATA: // 调用系统照相成功,照相必须要有SDcard在手机上
                doCropPhoto(mCurrentPhotoFile);// 把照片进行剪切
                break;
            case PHOTO_PICKED_WITH_DATA1: {
                // On the older picker path, the cropped bitmap is already in the result, so no
                // extra crop step runs.
                Bitmap photo = data.getParcelableExtra("data");
                head.setImageBitmap(photo);
                break;
            }
            case 5432:
                // Each chooser result is routed by its "who" label, which matches the "type" sent
                // when the chooser started. The returned name replaces the field's whole text,
                // including multi-choice fields.
                if (data.getStringExtra("who").equals("角色")) {
                    Log.i("datadata", "data" + data.getStringExtra("name"));
                    user1.setText(data.getStringExtra("name"));
                } else if (data.getStringExtra("who").equals("状态")) {
                    status1.setText(data.getStringExtra("name"));
                } else if (data.getStringExtra("who").equals("投资级别")) {
                    status1.setText(data.getStringExtra("name"));
                } else if (data.getStringExtra("who").equals("提供支持")) {
                    zhichi.setText(data.getStringExtra("name"));
                } else if (data.getStringExtra("who").equals("偏好阶段")) {
                    pianhaojd.setText(data.getStringExtra("name"));
                } else if (data.getStringExtra("who").equals("偏好领域")) {
                    pianhaoly.setText(data.getStringExtra("name"));
                } else if (data.getStringExtra("who").equals("城市")) {
                    city.setText(data.getStringExtra("name"));
                } else if (data.getStringExtra("who").equals("工龄")) {
                    work_year.setText(data.getStringExtra("name"));
                }
                break;

            default:
                break;
        }
    }

    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 剪切图片
     */
    protected void doCropPhoto(File f) {
        try {
            // 启动gallery去剪辑这个照片
            final Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, PHOTO_REQUEST_CUT);
        } catch (Exception e) {
            Toast.makeText(this, "没找到照片", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same square crop as crop() but 80×80 and with no output format, used for camera photos given
     * as file URIs.
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 输出是X方向的比例
        intent.putExtra("aspectY", 1); // 输出是Y方向的比例
        intent.putExtra("outputX", 80); // 输出X方向的像素 图像的宽
        intent.putExtra("outputY", 80); // 输出Y方向的像素 图像的高
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * 将图片转换为base64 字符串
     *
     * @param imgPath 路经，不为空时从该路经读取图片
     * @param bitmap  输入Bitmap
     * @return String  base64，出错时为null
     */
    public static String imgToBase64(String imgPath, Bitmap bitmap, String imgFormat) {
        // A non-empty path replaces the given bitmap with one decoded from that file. The submit
        // path passes "", so the drawable's bitmap is used.
        if (imgPath != null && imgPath.length() > 0) {
            bitmap = readBitmap(imgPath);
        }
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            // Output is always JPEG at quality 100, whatever imgFormat says.
            // Base64.DEFAULT wraps lines every 76 characters and ends with a newline.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            byte[] imgBytes = out.toByteArray();
            return Base64.encodeToString(imgBytes, Base64.DEFAULT);
        } catch (Exception e) {
            // Any exception, including a null bitmap, gives a null result instead of throwing.
            return null;
        } finally {
            // This also runs after a successful return; closing a ByteArrayOutputStream again has
            // no effect.
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private static Bitmap readBitmap(String imgPath) {
        try {
            // decodeFile returns null when the file is missing or cannot be decoded, so callers
            // must handle a null bitmap.
            return BitmapFactory.decodeFile(imgPath);
        } catch (Exception e) {
            return null;
        }
    }

}
