package cn.talrolor.lib.network.core.request;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.core.model.HttpResponse;

import java.util.Map;

/**
 * 请求拦截器：发送前检查参数，收到响应后处理结果
 */
public interface Interceptor {
    /**
     * 调用线程上执行，返回非Success时请求终止并以该结果回调
     */
    HttpResponse interceptRequest(@NonNull Request request, @NonNull Map<String, Object> requestParams);

    /**
     * 工作线程上执行，可修改结果
     */
    HttpResponse interceptResponse(@NonNull Request request, @NonNull HttpResponse response);
}
