package com.elrovel.www.cf.help;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 提示登录: shown instead of opening a page when prefs "user" has no user_id.
 */
public class Tishi {
    /**
     * Needs an Activity context, because the dialog attaches to its window and the login page is
     * started from it.
     */
    public static void tishi(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("您还没有登录，登录后才能查看")
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        // Implicit intent matched by action only; startActivity throws
                        // ActivityNotFoundException if no activity declares it.
                        intent.setAction("android.rioan.cf.tologin");
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // Rounds to the nearest pixel, e.g. 10dp at density 1.5 gives 15.
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
