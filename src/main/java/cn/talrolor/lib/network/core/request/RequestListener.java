package cn.talrolor.lib.network.core.request;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.core.model.HttpResponse;

import java.util.Map;

/**
 * 请求过程监听，回调都在调用线程或主线程
 */
public interface RequestListener {
    /**
     * 请求即将发送
     */
    void onRequest(@NonNull Request request);

    /**
     * 发送前检查参数，返回false时请求以ParamsError结束
     */
    boolean onHeaders(@NonNull Request request, @NonNull Map<String, Object> params);

    /**
     * 请求结果
     */
    void onResponse(@NonNull Request request, @NonNull HttpResponse response);
}
