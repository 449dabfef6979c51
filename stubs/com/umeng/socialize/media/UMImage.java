/*
 * Stand-in for the UMeng share SDK's image content (the share SDK is not served here): holds the
 * image resource to share.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final Context context;
    private final int resourceId;

    public UMImage(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
    }

    public Context getContext() {
        return context;
    }

    public int getResourceId() {
        return resourceId;
    }

    @Override
    public String toString() {
        return "UMImage{resourceId=0x" + Integer.toHexString(resourceId) + "}";
    }
}
