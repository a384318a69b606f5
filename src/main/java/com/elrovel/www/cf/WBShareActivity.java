package com.elrovel.www.cf;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪微博分享回调 Activity。<br>
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
