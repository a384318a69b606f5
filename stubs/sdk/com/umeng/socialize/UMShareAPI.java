// Stand-in for the share SDK's UMShareAPI: every platform counts as authorised.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    /** Completes at once (action 0, empty data), on the main looper. */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener l) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                l.onComplete(platform, 0, new HashMap<String, String>());
            }
        });
    }
}
