/*
 * Stand-in for WMRouter's components.DefaultLogger: router messages to Logcat; handleError is the
 * hook apps override, and it throws while debug is on.
 */
package com.sankuai.waimai.router.components;

import android.util.Log;

import com.sankuai.waimai.router.core.Debugger;

public class DefaultLogger {
    private static final String TAG = "WMRouter";

    public void i(String message, Object... args) {
        Log.i(TAG, String.format(message, args));
    }

    public void e(Throwable throwable) {
        Log.e(TAG, "", throwable);
        handleError(throwable);
    }

    protected void handleError(Throwable throwable) {
        if (Debugger.isEnableDebug()) {
            throw new RuntimeException(throwable);
        }
    }
}
