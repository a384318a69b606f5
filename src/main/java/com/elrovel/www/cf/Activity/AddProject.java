/*
 * Collects a project's name, sign, advantage, city, stage, industry, funding amount, logo and
 * team, then sends them as proj.add, or as proj.modify when the launching intent has type "edit"
 * and carries the old values. Stage and industry options arrive as JSON extras and cities come
 * from the "config" preferences. go opens chooser screens for them, and onActivityResult writes
 * the picked names back into the text views. save maps those names back to ids, so a returned name
 * must match a Config name exactly. The logo bitmap and team ids live in fields that are set only
 * by picks made on this screen.
 */
package com.elrovel.www.cf.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.City;
import com.elrovel.www.cf.Entity.Config;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.Toast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加项目，或编辑项目（type为edit，带着项目原来的各项）
 */
public class AddProject extends BaseActivity {
    /**
     * PICK_LOGO and PICK_TEAM are request codes; the three list choosers share the literal 5432
     * instead and are told apart by the result's who extra.
     */
    static final int PICK_LOGO = 1, PICK_TEAM = 2;
    Intent intent;
    SharedPreferences user;
    ImageView logo;
    EditText proj_name, proj_sign, core_advantage, finc_amount;
    TextView title, city, stage, industry, team;
    /**
     * Stage and industry options as Config lists parsed from the proj_progress and investment_area
     * extras; save looks their ids up by the shown name.
     */
    ArrayList<Config> proj_progress, investment_area;
    ArrayList<City> cities;
    /**
     * Set only when a logo is picked here and null before that, so in edit mode an unchanged logo
     * is not sent again.
     */
    Bitmap logoBitmap;
    /**
     * Contact user ids picked for the team, kept free of duplicates by onActivityResult and sent
     * comma-joined as partner.
     */
    ArrayList<Integer> teamIds = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_project);
        BarTintManager.addbar(this);
        intent = getIntent();
        user = getSharedPreferences("user", MODE_PRIVATE);
        title = (TextView) findViewById(R.id.title);
        logo = (ImageView) findViewById(R.id.logo);
        proj_name = (EditText) findViewById(R.id.proj_name);
        proj_sign = (EditText) findViewById(R.id.proj_sign);
        core_advantage = (EditText) findViewById(R.id.core_advantage);
        finc_amount = (EditText) findViewById(R.id.finc_amount);
        city = (TextView) findViewById(R.id.city);
        stage = (TextView) findViewById(R.id.stage);
        industry = (TextView) findViewById(R.id.industry);
        team = (TextView) findViewById(R.id.team);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Config>>() {
        }.getType();
        proj_progress = gson.fromJson(intent.getStringExtra("proj_progress"), type);
        investment_area = gson.fromJson(intent.getStringExtra("investment_area"), type);
        // Cities come from the cached city JSON in the config preferences, not from the intent.
        cities = gson.fromJson(getSharedPreferences("config", MODE_PRIVATE).getString("city", null), new TypeToken<ArrayList<City>>() {
        }.getType());
        //编辑项目：填入原来的内容
        if ("edit".equals(intent.getStringExtra("type"))) {
            title.setText("编辑项目");
            proj_name.setText(intent.getStringExtra("proj_name"));
            proj_sign.setText(intent.getStringExtra("proj_sign"));
            core_advantage.setText(intent.getStringExtra("core_advantage"));
            city.setText(intent.getStringExtra("city"));
            stage.setText(intent.getStringExtra("proj_grogress_text"));
            industry.setText(intent.getStringExtra("proj_area_text"));
            // finc_amount is an int extra, so an edit without an amount shows 0 rather than an
            // empty field.
            finc_amount.setText(intent.getIntExtra("finc_amount", 0) + "");
            // The old logo is only displayed; logoBitmap stays null, so save leaves proj_logo out.
            if (!TextUtils.isEmpty(intent.getStringExtra("proj_logo"))) {
                ImageLoader.getInstance().displayImage(intent.getStringExtra("proj_logo"), logo);
            }
        }
    }

    public void go(View view) {
        // One intent is built per click and used only by the branches that set an action.
        Intent intent1 = new Intent();
        switch (view.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.logo:
                startActivityForResult(Register2.getPhotoPickIntent1(), PICK_LOGO);
                break;
            case R.id.city:
                // Each chooser gets the option list, a type label that comes back as who, and the
                // name now shown; its result returns under request code 5432.
                intent1.setAction("android.rioan.cf.tochoose");
                intent1.putExtra("list", cities);
                intent1.putExtra("type", "城市");
                intent1.putExtra("name", city.getText().toString());
                startActivityForResult(intent1, 5432);
                break;
            case R.id.stage:
                intent1.setAction("android.rioan.cf.tochoose");
                intent1.putExtra("list", proj_progress);
                intent1.putExtra("type", "阶段");
                intent1.putExtra("name", stage.getText().toString());
                startActivityForResult(intent1, 5432);
                break;
            case R.id.industry:
                intent1.setAction("android.rioan.cf.tochoose");
                intent1.putExtra("list", investment_area);
                intent1.putExtra("type", "行业");
                intent1.putExtra("name", industry.getText().toString());
                startActivityForResult(intent1, 5432);
                break;
            case R.id.team:
                //从联系人里选团队成员
                intent1.setAction("android.rioan.cf.noticeContact");
                intent1.putExtra("team", "team");
                startActivityForResult(intent1, PICK_TEAM);
                break;
            case R.id.save:
                save();
                break;
        }
    }

    /**
     * 保存：名称必填；阶段和行业按名称找回id；logo只在重新选过时上传
     */
    private void save() {
        if (proj_name.getText().toString().trim().length() == 0) {
            Toast.toast(this, "请填写项目名称");
            return;
        }
        // Edit mode is read again from the launch intent; it decides both whether proj_id is sent
        // and which method name is used.
        boolean edit = "edit".equals(intent.getStringExtra("type"));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", user.getString("user_id", null));
            jsonObject.put("user_session", user.getString("user_session", null));
            if (edit) {
                jsonObject.put("proj_id", intent.getIntExtra("proj_id", 0));
            }
            jsonObject.put("proj_name", proj_name.getText().toString());
            jsonObject.put("proj_sign", proj_sign.getText().toString());
            jsonObject.put("core_advantage", core_advantage.getText().toString());
            jsonObject.put("city", city.getText().toString());
            // Scans for a Config whose name equals the shown stage text; with no match
            // proj_grogress is left out, and with duplicate names the last match wins because put
            // overwrites.
            for (int i = 0; i < proj_progress.size(); i++) {
                if (proj_progress.get(i).getName().equals(stage.getText().toString())) {
                    jsonObject.put("proj_grogress", proj_progress.get(i).getId());
                }
            }
            for (int i = 0; i < investment_area.size(); i++) {
                if (investment_area.get(i).getName().equals(industry.getText().toString())) {
                    jsonObject.put("proj_area", investment_area.get(i).getId());
                }
            }
            // An empty field sends 0; non-numeric or oversized text throws NumberFormatException
            // out of save, since only JSON, interrupt and execution exceptions are caught.
            jsonObject.put("finc_amount", finc_amount.getText().length() > 0 ? Integer.parseInt(finc_amount.getText().toString()) : 0);
            if (logoBitmap != null) {
                jsonObject.put("proj_logo", Register2.imgToBase64("", logoBitmap, "JPG"));
            }
            if (teamIds.size() > 0) {
                // Example: picking users 5 then 9 sends partner "5,9".
                jsonObject.put("partner", TextUtils.join(",", teamIds));
            }
            Asycn asycn = new Asycn();
            asycn.request(this, jsonObject, edit ? "proj.modify" : "proj.add");
            // Waits on get() for the response string.
            String result = asycn.execute("").get();
            // Only errcode AAAAAAA counts as success; a null result or any other code leaves the
            // screen open with no message.
            if (result != null && new JSONObject(result).getString("errcode").equals("AAAAAAA")) {
                Toast.toast(this, "保存成功");
                // 回到我的项目, 重新加载列表
                MyTweetOrAll.reload(this, "A");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early on a cancelled pick, so data is read only after RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_LOGO) {
            // The bitmap from the result's data extra replaces any earlier pick and is what save
            // uploads.
            logoBitmap = data.getParcelableExtra("data");
            logo.setImageBitmap(logoBitmap);
        } else if (requestCode == PICK_TEAM) {
            int user_id = data.getIntExtra("user_id", 0);
            // A contact already in teamIds is ignored, so picking the same person twice adds
            // neither the id nor the name.
            if (!teamIds.contains(user_id)) {
                teamIds.add(user_id);
                // Names are joined with 、; for example, picking A and then B shows A、B.
                team.setText(team.getText().length() > 0 ? team.getText() + "、" + data.getStringExtra("nick_name") : data.getStringExtra("nick_name"));
            }
        } else if (requestCode == 5432) {
            // who echoes the type label sent in go and picks which of the three text views gets
            // the returned name.
            if (data.getStringExtra("who").equals("城市")) {
                city.setText(data.getStringExtra("name"));
            } else if (data.getStringExtra("who").equals("阶段")) {
                stage.setText(data.getStringExtra("name"));
            } else if (data.getStringExtra("who").equals("行业")) {
                industry.setText(data.getStringExtra("name"));
            }
        }
    }
}
