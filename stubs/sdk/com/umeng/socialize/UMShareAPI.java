// Stand-in for the share SDK's UMShareAPI: every platform counts as authorised, as one account of that platform per run.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    /** The platform account signed in on this device, made at its first use: uid, screen_name, profile_image_url. */
    private static final Map<SHARE_MEDIA, Map<String, String>> ACCOUNTS = new HashMap<SHARE_MEDIA, Map<String, String>>();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Always true, unlike the SDK, which checks for a stored authorisation.
     */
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

    /** Completes on the main looper with the platform account's uid, screen_name and profile_image_url. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener l) {
        // No real sign-in, unlike the SDK: a random account per platform.
        synchronized (ACCOUNTS) {
            if (!ACCOUNTS.containsKey(platform)) {
                Map<String, String> account = new HashMap<String, String>();
                account.put("uid", UUID.randomUUID().toString().replace("-", ""));
                account.put("screen_name", platform.name().toLowerCase() + "_" + account.get("uid").substring(0, 6));
                account.put("profile_image_url", "");
                ACCOUNTS.put(platform, account);
            }
        }
        final Map<String, String> data = new HashMap<String, String>(ACCOUNTS.get(platform));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                l.onComplete(platform, 2, data);
            }
        });
    }
}
