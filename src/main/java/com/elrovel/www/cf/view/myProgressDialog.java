/*
 * Returns a ProgressDialog with the given message that is not yet shown, for callers that show and
 * dismiss it themselves.
 */
package com.elrovel.www.cf.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 加载中的等待框(未显示, 由调用者show)
 */
public class myProgressDialog {

    public static Dialog createMyProgressDialog(Context context, String msg) {
        return new ProgressDialog(context, msg);
    }
}
