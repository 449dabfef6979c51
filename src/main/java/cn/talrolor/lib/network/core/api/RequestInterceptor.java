package cn.talrolor.lib.network.core.api;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.request.Request;

/**
 * 单个请求的执行观察者
 */
public interface RequestInterceptor {
    /**
     * 工作线程上发送前调用，返回true时请求以Interrupt结束
     */
    boolean beforeRequest(@NonNull Request request);

    /**
     * 工作线程上请求完成后调用(取消的请求不调用)
     */
    void afterRequest(@NonNull Request request);

    /**
     * 主线程上，在监听之前收到结果
     */
    void onResult(@NonNull Request request, @NonNull HttpResponse response);
}
