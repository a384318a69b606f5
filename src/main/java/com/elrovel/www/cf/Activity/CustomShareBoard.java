/*
 * Popup of share buttons. Three buttons share through the Umeng ShareAction supplied for Sina,
 * WeChat circle or WeChat, two start in-app screens by intent action, and one closes the popup. A
 * platform share goes out directly when UMShareAPI reports that platform already authorized.
 * Otherwise OAuth starts first, and CY_AuthListener performs the share once it completes. Every
 * share reports back through CY_UmShareListener, which on success sends a "sys.share" request with
 * a scene code and the message type and id from the "shared" preferences, then shows a toast and
 * dismisses the popup.
 */
package com.elrovel.www.cf.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;
    private UMShareAPI umShareAPI;
    private CY_UmShareListener cy_share_listener;
    private CY_AuthListener cy_auth_listener;
    // 0 = Sina, 1 = WeChat circle, 2 = WeChat
    private ShareAction[] shareActions;

    /**
     * shareActions must hold at least three entries, in the order given on the field. The two
     * listeners are created once here and reused for every share.
     */
    public CustomShareBoard(Activity activity, ShareAction[] shareActions) {
        super(activity);
        this.mActivity = activity;
        this.umShareAPI = UMShareAPI.get(this.mActivity);
        this.initView(activity);
        this.cy_share_listener = new CY_UmShareListener();
        this.cy_auth_listener = new CY_AuthListener();
        this.shareActions = shareActions;
    }

    private void initView(Context context) {
        // Inflated with a null parent, so the root's own layout params are not applied; the
        // popup's width and height are set below instead.
        View rootView = LayoutInflater.from(context).inflate(R.layout.custom_board, (ViewGroup) null);
        rootView.findViewById(R.id.wechat).setOnClickListener(this);
        rootView.findViewById(R.id.wechat_circle).setOnClickListener(this);
        rootView.findViewById(R.id.weibo).setOnClickListener(this);
        rootView.findViewById(R.id.cy).setOnClickListener(this);
        rootView.findViewById(R.id.cy_friend).setOnClickListener(this);
        rootView.findViewById(R.id.rele).setOnClickListener(this);
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Works together with setFocusable(true). On older Android versions PopupWindow needs a
        // background before outside touches and the back key dismiss it. This BitmapDrawable has
        // no bitmap, so nothing is drawn.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
    }

    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        switch (id) {
            case R.id.rele:
                dismiss();
                break;
            // Starts the activity registered for this action with a "share" extra. The popup stays
            // open.
            case R.id.cy_friend:
                intent = new Intent();
                intent.putExtra("share","share");
                intent.setAction("android.rioan.cf.noticeContact");
                mActivity.startActivity(intent);
                break;
            // Passes scene type E, a value outside the A to C set sent by the platform shares.
            case R.id.cy:
                intent = new Intent();
                intent.putExtra("scence_type","E");
                intent.setAction("android.rioan.cf.tosharedview");
                mActivity.startActivity(intent);
                break;
            case R.id.weibo:
                this.performShare(SHARE_MEDIA.SINA);
                break;
            case R.id.wechat_circle:
                this.performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.wechat:
                this.performShare(SHARE_MEDIA.WEIXIN);
        }

    }

    /**
     * Each platform maps to a fixed index in shareActions, and the same mapping is repeated in
     * CY_AuthListener. Any other platform does nothing.
     */
    private void performShare(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN) {
            if (this.umShareAPI.isAuthorize(this.mActivity, platform)) {
                this.shareActions[2].setCallback(this.cy_share_listener).share();
            } else {
                // Authorization comes first here; the share itself happens in
                // CY_AuthListener.onComplete once OAuth succeeds.
                this.umShareAPI.doOauthVerify(this.mActivity, platform, this.cy_auth_listener);
            }
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (this.umShareAPI.isAuthorize(this.mActivity, platform)) {
                this.shareActions[1].setCallback(this.cy_share_listener).share();
            } else {
                this.umShareAPI.doOauthVerify(this.mActivity, platform, this.cy_auth_listener);
            }
        } else if (platform == SHARE_MEDIA.SINA) {
            if (this.umShareAPI.isAuthorize(this.mActivity, platform)) {
                this.shareActions[0].setCallback(this.cy_share_listener).share();
            } else {
                this.umShareAPI.doOauthVerify(this.mActivity, platform, this.cy_auth_listener);
            }
        }

    }

    /**
     * Finishes a share that was waiting for OAuth, using the same platform-to-index mapping as
     * performShare.
     */
    private class CY_AuthListener implements UMAuthListener {
        private CY_AuthListener() {
        }

        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
            if (share_media == SHARE_MEDIA.SINA) {
                CustomShareBoard.this.shareActions[0].setCallback(CustomShareBoard.this.cy_share_listener).share();
            } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                CustomShareBoard.this.shareActions[1].setCallback(CustomShareBoard.this.cy_share_listener).share();
            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                CustomShareBoard.this.shareActions[2].setCallback(CustomShareBoard.this.cy_share_listener).share();
            }

        }

        /**
         * A failed authorization only shows a toast. The popup stays open so the user can try
         * again.
         */
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            Toast.makeText(CustomShareBoard.this.mActivity.getBaseContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        /**
         * A cancelled authorization is ignored and the popup stays open.
         */
        public void onCancel(SHARE_MEDIA share_media, int action) {

        }

    }

    /**
     * Result callback shared by all three platforms. Only a successful result reports to the
     * server and closes the popup.
     */
    private class CY_UmShareListener implements UMShareListener {
        private CY_UmShareListener() {
        }

        public void onResult(SHARE_MEDIA share_media) {
            // The platform's enum name is used as the prefix of the success toast.
            String showText = share_media.toString();
           final Asycn asycn=new Asycn() {
                @Override
                protected void onPostExecute(String back) {
                    super.onPostExecute(back);
                    try {
                        if(back!=null){
                            JSONObject backjson = new JSONObject(back);
                            String code= backjson.getString("errcode");
                            // The server response is parsed but the result changes nothing. A
                            // missing "errcode" key throws JSONException, which is caught below.
                            if(code.equals("AAAAAAA")){


                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            JSONObject json = new JSONObject();
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE);
            try {
                // Scene code per platform: WeChat is A, circle is B and Sina is C. Any other
                // platform sends no scence_type.
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    json.put("scence_type", "A");

                } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    json.put("scence_type", "B");

                } else if (share_media == SHARE_MEDIA.SINA) {
                    json.put("scence_type", "C");

                }
                // Message type and id come from the "shared" preferences and default to an empty
                // string and 0 when absent.
                json.put("msg_type",sharedPreferences.getString("type",""));

                json.put("msg_id",sharedPreferences.getInt("id",0));

                // request receives the activity, the body and the method name before execute
                // starts the task.
                asycn.request(mActivity, json, "sys.share");

                 // The request runs off the UI thread and its reply is read when it arrives. The
                 // success toast is shown at once, whatever the reply.
                 asycn.execute("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(mActivity, showText + "平台分享成功", Toast.LENGTH_SHORT).show();
            CustomShareBoard.this.dismiss();
        }

        /**
         * A failed share keeps the popup open and sends no report to the server.
         */
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(CustomShareBoard.this.mActivity, "分享失败", Toast.LENGTH_SHORT).show();
        }

        public void onCancel(SHARE_MEDIA share_media) {

            // Cancelling also leaves the popup open and sends no report.
            Toast.makeText(CustomShareBoard.this.mActivity, "分享取消", Toast.LENGTH_SHORT).show();
        }
    }
}
