package com.elrovel.www.cf.Activity;

/**
 * 聊天页面 (its conversation view comes with the message jobs)
 */
public class NoticeChatActivity extends BaseActivity {
}
