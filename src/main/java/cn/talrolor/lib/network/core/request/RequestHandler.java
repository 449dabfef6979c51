/*
 * Handles one request kind in two steps: first it adjusts the OkHttp request builder, then it
 * fills an HttpResponse from the OkHttp response.
 */
package cn.talrolor.lib.network.core.request;

import cn.talrolor.lib.network.core.model.HttpResponse;

import okhttp3.Response;

/**
 * 按请求类型配置okhttp请求并处理响应
 */
public interface RequestHandler {
    void configure(okhttp3.Request.Builder requestBuilder);

    void handleResponse(Response response, HttpResponse result);
}
