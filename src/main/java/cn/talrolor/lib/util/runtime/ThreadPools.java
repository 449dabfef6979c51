/*
 * Static helpers that send work to background threads or back to the main thread.
 */
package cn.talrolor.lib.util.runtime;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 线程池管理辅助类
 */

public class ThreadPools {

    private static Executor singleThreadExecutor = Executors.newSingleThreadExecutor();// 只有一个线程的线程池
    private static Executor fixedThreadPool = Executors.newFixedThreadPool(5);//固定大小的线程池
    /**
     * Bound to the main Looper explicitly, so posts run on the main thread whichever thread calls
     * postToMainThread.
     */
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public static void executeInBackground(Runnable task) {
        // Tasks share five worker threads, and extra tasks wait in the pool's queue.
        fixedThreadPool.execute(task);
    }

    public static void postToMainThread(Runnable mainThreadRunnable) {
        mainThreadHandler.post(mainThreadRunnable);
    }
}
