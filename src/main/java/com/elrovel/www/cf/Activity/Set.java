/*
 * Runs the settings screen. It shows the image cache size in whole megabytes and the account's
 * verification state, starts another screen for each row tap through an implicit action, clears
 * the image cache on request, and logs out. Verification state comes from verify_status in the
 * "user" preferences, which also decides whether the authentication row opens. Logout passes
 * through a SweetAlertDialog that first asks, then shows success, and only sends user.logout on
 * that last OK tap. A matching reply saves user_key as old_user_key, clears the "user"
 * preferences, resets the login flags in Constants and returns to MainActivity.
 */
package com.elrovel.www.cf.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.Constants;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.Toast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user preferences handle is loaded once in onCreate and read again by go and logout, which
 * see the values stored at the time of each tap.
 */
public class Set extends BaseActivity {
    RelativeLayout r1,r2,r3,r5;
    TextView cache,status;
    Button tuichu;
    SharedPreferences user;
    File cacheDir;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set);
        BarTintManager.addbar(this);
        r1= (RelativeLayout) findViewById(R.id.r1);
        r2= (RelativeLayout) findViewById(R.id.r2);
        cache= (TextView) findViewById(R.id.cache);
        status= (TextView) findViewById(R.id.status);

        ImageLoader.getInstance().getMemoryCache();
        // This directory is measured here and measured again after the caches are cleared in go.
        cacheDir= StorageUtils.getOwnCacheDirectory(this, "imageloader/Cache");
        try{
            int size = (int)getFolderSize(cacheDir);
            // Bytes are truncated to whole megabytes by integer division, e.g. 5,500,000 bytes
            // gives 5371 and then 5, shown as "5MB"; anything under 1,048,576 bytes shows "0MB".
            int m = size/1024/1024;
            cache.setText(m + "MB");
        }catch(Exception e){
            e.printStackTrace();
        }
        user =getSharedPreferences("user",MODE_PRIVATE);
        // verify_status 2 shows "under review" and 3 shows "verified"; any other value, including
        // the default 0 when unset, leaves the layout's text.
        if (user.getInt("verify_status",0)==2){
           status.setText("审核中");
        }else if(user.getInt("verify_status",0)==3){
            status.setText("已认证");
        }

    }
  /**
   * 取得文件夹大小
   */
    public static long getFolderSize(File f) throws Exception
    {
        // Sums file lengths in bytes and recurses into subdirectories. listFiles returns null when
        // the path is not a readable directory; the exception this causes is caught and logged, so
        // that folder counts as 0 while the totals of its parent are kept.
        long size = 0;
        try {
            File[] fileList = f.listFiles();
            for (int i = 0; i < fileList.length; i++)
            {
                if (fileList[i].isDirectory())
                {
                    size = size + getFolderSize(fileList[i]);
                }
                else
                {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return size;
    }
    /**
     * Click handler for the settings rows and buttons; r1, r2, r4 and r5 just start the activity
     * registered for their action string.
     */
    public void go(View view){
        switch (view.getId()){
            case R.id.goback:
                finish();
                break;
            case R.id.r1:
                Intent intent=new Intent();
                intent.setAction("android.rioan.cf.toeditpwd");
                startActivity(intent);
                break;
            case R.id.r2:
                Intent intent1=new Intent();
                intent1.setAction("android.rioan.cf.toprivacy");
                startActivity(intent1);
                break;
            case R.id.r3:
                // The authentication screen opens only when verify_status is neither 2 (under
                // review) nor 3 (verified); otherwise a toast says why.
                if (user.getInt("verify_status",0)==2){
                    Toast.toast(Set.this,"正在审核中，请耐心等待");
                }else if(user.getInt("verify_status",0)==3){
                    Toast.toast(Set.this,"您已认证过了");
                }else {
                    Intent intent3=new Intent();
                    intent3.setAction("android.rioan.cf.toauthentocation");
                    startActivity(intent3);
                }


                break;
            case R.id.r4:
                Intent intent2=new Intent();
                intent2.setAction("android.rioan.cf.tonoticeset");
                startActivity(intent2);
                break;
            case R.id.r5:
                Intent intent3=new Intent();
                intent3.setAction("android.rioan.cf.toaboutus");
                startActivity(intent3);
                break;
            case R.id.r6:
                // ImageLoader's memory and disk caches are cleared first, then the folder is
                // measured again so the label shows what remains.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiscCache();
               try{
                   int size = (int)getFolderSize(cacheDir);
                   int m = size/1024/1024;
                   cache.setText(m + "MB");
               }catch(Exception e){
                   e.printStackTrace();
               }
                break;
            case R.id.tuichu:
                logout();
                break;
        }
    }
    private static void deleteFilesByDirectory(File directory) {
       if (directory != null && directory.exists() && directory.isDirectory()) {
           for (File item : directory.listFiles()) {
               item.delete();
           }
        }
    }
    public void logout(){
        // Nothing is sent to the server until the user confirms and then taps OK on the success
        // view; cancelling only restyles the dialog into an error notice with a single OK button.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("登出")
                .setContentText("你确定要退出登录？")
                .setCancelText("不,手滑而已")
                .setConfirmText("是的,别拦我!")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.setTitleText("取消!")
                                .setContentText("下次再退")
                                .setConfirmText("OK")
                                .showCancelButton(false)
                                .setCancelClickListener(null)
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sDialog) {
                        // The success text appears before the server is contacted; the logout
                        // request waits for the OK tap below.
                        sDialog
                                .setTitleText("退出成功!")
                                .setContentText("你已经退出成功!")
                                .setConfirmText("OK")
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        Asycn asycn=new Asycn(){
                                            @Override
                                            protected void onPostExecute(String result) {
                                                super.onPostExecute(result);
                                                // Sent once the reply is in, as the old wait for it
                                                // did: with old_user_key saved, the socket goes offline.
                                                Intent intent=new Intent();
                                                intent.setAction("com.elrovel.logoutBaseReceiver");
                                                sendBroadcast(intent);
                                                // Only a parseable reply whose errcode matches the
                                                // expected value logs the user out locally;
                                                // otherwise the preferences are kept and the dialog
                                                // stays open.
                                                try {
                                                    if(result!=null){
                                                        JSONObject json=new JSONObject(result);
                                                        if(json.get("errcode").toString().equals("AAAAAAA")){
                                                            SharedPreferences user=getSharedPreferences("user",MODE_PRIVATE);
                                                            SharedPreferences oldUser=getSharedPreferences("old_user",MODE_PRIVATE);
                                                            SharedPreferences.Editor editorOldUser=oldUser.edit();
                                                            // user_key must be copied before the clear below
                                                            // erases it; an absent key is saved as an empty
                                                            // string.
                                                            editorOldUser.putString("old_user_key",user.getString("user_key",""));
                                                            editorOldUser.commit();
                                                            Intent intent1=new Intent();
                                                            intent1.setAction("com.elrovel.logoutBaseReceiver");
                                                            // This second logout broadcast goes out after
                                                            // old_user_key has been committed.
                                                            sendBroadcast(intent1);
                                                            SharedPreferences.Editor editor=user.edit();
                                                            editor.clear();
                                                            editor.commit();
                                                            Intent intent2=new Intent(Set.this,MainActivity.class);
                                                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(intent2);
                                                            // Static login state is reset to logged out with no
                                                            // unread count.
                                                            Constants.isLogin=false;
                                                            Constants.tagUnReadCounts=0;
                                                            sDialog.dismiss();
                                                            finish();
                                                        }

                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };
                                        final JSONObject jsonObject=new JSONObject();
                                        try {
                                            // If user_id is absent the value is null, and
                                            // org.json's put with a null value removes the key, so
                                            // the request goes without it.
                                            jsonObject.put("user_id",user.getString("user_id",null));
                                            asycn.request(Set.this,jsonObject,"user.logout");
                                            asycn.execute("");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                })
                                .setCancelClickListener(null)
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    }
                })
                .show();
    }
}
