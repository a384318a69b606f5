/*
 * Builds a dialog with no title and a transparent window. Its content is a rounded, translucent
 * black panel holding a spinner and an optional white message line. The static show helper builds
 * and displays it in one step, while myProgressDialog uses the package-private constructor to hand
 * out an instance that is not yet shown.
 */
package com.elrovel.www.cf.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 自定义的等待框. dismiss()可在子线程调用, Dialog会把它转到自己的主线程Handler上执行.
 */
public class ProgressDialog extends Dialog {

    ProgressDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The padding is 20dp in pixels, e.g. 30px at density 1.5; the corner radius below uses
        // half of it, so 15px.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xAA000000);
        bg.setCornerRadius(pad / 2);
        layout.setBackgroundDrawable(bg);
        layout.addView(new ProgressBar(context));
        // A null or empty message leaves the spinner alone in the panel.
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            layout.addView(text);
        }
        setContentView(layout);
        // The transparent window background hides the default dialog frame, so only the rounded
        // panel shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the panel do not dismiss it, but the back key still cancels it, because
        // the dialog stays cancelable by default.
        setCanceledOnTouchOutside(false);
    }

    public static ProgressDialog show(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context, message);
        dialog.show();
        return dialog;
    }
}
