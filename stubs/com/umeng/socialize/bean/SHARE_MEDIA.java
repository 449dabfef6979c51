/*
 * Stand-in for the UMeng share SDK's platform list (the share SDK is not served here): the
 * platforms the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
