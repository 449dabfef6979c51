/*
 * Stand-in for the UMeng share SDK's entry object (the share SDK is not served here). No share
 * goes through another app here, so no activity result belongs to a share and onActivityResult
 * has nothing to finish.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
