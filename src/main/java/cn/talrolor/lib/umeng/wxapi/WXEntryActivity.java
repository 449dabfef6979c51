/*
 * Empty subclass; all WeChat callback handling comes from WXCallbackActivity.
 */
package cn.talrolor.lib.umeng.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

}
