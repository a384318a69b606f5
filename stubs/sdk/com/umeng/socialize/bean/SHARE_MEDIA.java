// Stand-in for the share SDK's SHARE_MEDIA: the three platforms the app shares to.
package com.umeng.socialize.bean;

/**
 * Only three of the SDK's platforms.
 */
public enum SHARE_MEDIA { SINA, WEIXIN, WEIXIN_CIRCLE }
