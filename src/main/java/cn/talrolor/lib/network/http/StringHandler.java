/*
 * Reads a whole response body as text into the HttpResponse, copying headers and running the
 * request's interceptor and then the global ones. A null response gives NoResponse. Any exception
 * along the way gives Timeout with its message, overriding whatever was set before.
 */
package cn.talrolor.lib.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import cn.talrolor.lib.network.R;
import cn.talrolor.lib.network.core.GlobalInterceptors;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.ResultCode;
import cn.talrolor.lib.network.core.request.Interceptor;
import cn.talrolor.lib.network.core.request.Request;

import okhttp3.Response;

/**
 * 字符串请求
 */
@WorkerThread
public final class StringHandler extends BaseHttpHandler {

    public StringHandler(Request request) {
        super(request);
    }


    @WorkerThread
    @Override
    public void handleResponse(Response response, HttpResponse result) {
        try {
            // The HTTP status code is not checked here, so an error status with a body is also
            // marked Success unless an interceptor changes it.
            if (response != null) {
                //headers保存
                if (response.headers() != null) {
                    for (String name : response.headers().names()) {
                        // header(name) yields one value per name, so a repeated header passes only
                        // that one value to addHeader.
                        result.addHeader(name, response.header(name));
                    }
                }
                // Success is set before the interceptors run, so they can change the code, message
                // or body.
                result.body = response.body().string();
                result.resultCode = ResultCode.Success;
                //response拦截
                Interceptor first = request.getBuilder().getInterceptor();
                if (first != null) {
                    first.interceptResponse(request, result);
                }
                for (Interceptor interceptor : GlobalInterceptors.getInterceptors()) {
                    interceptor.interceptResponse(request, result);
                }
            } else {
                result.resultCode = ResultCode.NoResponse;
                result.message = request.getContext().getString(R.string.lib_network_net_msg6);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.resultCode = ResultCode.Timeout;
            result.message = request.getContext().getString(R.string.lib_network_net_msg10);
        }
    }

    /**
     * 修复content
     */
    private boolean cleanBody(@NonNull HttpResponse result) {
        if (TextUtils.isEmpty(result.body)) {
            result.resultCode = ResultCode.JSONInValid;
            result.message = request.getContext().getString(R.string.lib_network_net_msg7);
            return false;
        }
        //如果含BOM 就去掉
        if (result.body.startsWith("\uFEFF")) {
            result.body = result.body.substring(1);
        }
        return true;
    }
}
