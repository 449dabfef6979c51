/*
 * Stand-in for the UMeng share SDK's WeChat callback screen (the share SDK is not served here):
 * the screen WeChat opens to hand a share result back; it shows nothing and closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
