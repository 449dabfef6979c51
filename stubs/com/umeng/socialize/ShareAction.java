/*
 * Stand-in for the UMeng share SDK's share request (the share SDK, WeChat and QQ are not served
 * here). share() checks the request as the SDK does (a platform, a link with a URL) and reports
 * to the UMShareListener on the main thread: onStart, then onResult, or onError with the reason.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private static final String TAG = "UMShare";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMImage image;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String error = null;
                if (activity == null) {
                    error = "activity is null";
                } else if (platform == null) {
                    error = "no platform selected";
                } else if (web == null && image == null) {
                    error = "nothing to share";
                } else if (web != null && (web.getUrl() == null || web.getUrl().isEmpty())) {
                    error = "url is empty";
                }
                Log.i(TAG, "share to " + platform + ": " + (web != null ? web : image) + (error == null ? "" : " failed: " + error));
                if (listener == null) {
                    return;
                }
                listener.onStart(platform);
                if (error == null) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform, new IllegalArgumentException(error));
                }
            }
        });
    }
}
