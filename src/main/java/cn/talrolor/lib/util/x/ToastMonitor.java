/*
 * Counts custom toasts for each instance and logs each one with the running count. shouldMonitor
 * is true only on API 30 (R) and later.
 */
package cn.talrolor.lib.util.x;

import android.os.Build;
import android.widget.Toast;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;

/**
 * 记录自定义 Toast 的显示，Android 11 起后台自定义 Toast 会被系统拦截，需要留意
 */
public class ToastMonitor {

    /**
     * Kept per instance, not shared; it starts at 0, so the first record logs 1.
     */
    private int count;

    public static boolean shouldMonitor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public void record(Toast toast) {
        count++;
        Logger.logDebug(LogModule.COMMON, "Custom toast shown, count: [%s], toast: [%s]", count, toast);
    }
}
