/*
 * Queues Runnables onto a fixed-size worker pool.
 */
package cn.talrolor.lib.util.async;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 固定大小的线程池，供网络请求等后台任务使用
 */
public class TaskExecutor implements Executor {

    private final ThreadPoolExecutor executor;

    public TaskExecutor(int poolSize) {
        // Core and max sizes are equal and the queue is unbounded, so surplus tasks wait instead
        // of adding threads.
        executor = new ThreadPoolExecutor(poolSize, poolSize, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Idle threads, core ones included, exit after 30 seconds.
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
