/*
 * Groups, as a constant, the name of a custom push-receive permission.
 */
package com.gardevik.appproduct.android;

public final class AndroidPermissions {

    public static final class MiPushPermission {
        public static final String MI_PUSH_RECEIVE_PERMISSION = "com.gardevik.gzhjy.permission.MIPUSH_RECEIVE";
    }
}
