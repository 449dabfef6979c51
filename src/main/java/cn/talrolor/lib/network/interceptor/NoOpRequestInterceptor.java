/*
 * Default RequestInterceptor: beforeRequest answers false for every request, and afterRequest and
 * onResult do nothing, for callers that need an interceptor but no behaviour.
 */
package cn.talrolor.lib.network.interceptor;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.core.api.RequestInterceptor;

//Request观察者，默认实现
public class NoOpRequestInterceptor implements RequestInterceptor {

    @Override
    @WorkerThread
    public boolean beforeRequest(@NonNull Request request) {
        // Gives the same answer for every request; the request is not inspected.
        return false;
    }

    @Override
    @WorkerThread
    public void afterRequest(@NonNull Request request) {
        // 请求发起
    }

    @Override
    public void onResult(@NonNull Request request, @NonNull HttpResponse httpResponse) {
        // 请求结束
    }
}
