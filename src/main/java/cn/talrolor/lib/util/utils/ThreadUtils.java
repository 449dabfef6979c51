/*
 * Tells whether the calling thread is the main thread by comparing its Looper with the main
 * Looper.
 */
package cn.talrolor.lib.util.utils;

import android.os.Looper;

/**
 * Description ： 线程相关
 */
public class ThreadUtils {

    /**
     * 当前线程是否为MainThread
     *
     * @return boolean
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

}
