/*
 * A no-op ProgressListener to subclass: every callback does nothing except onHeaders, which
 * returns true so the parameter check passes and the request is never ended with ParamsError here.
 */
package cn.talrolor.lib.network.http.request;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.core.listener.ProgressListener;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.request.Request;

import java.util.Map;

/**
 * 请求监听的空实现，只需重写关心的回调
 */
public class SimpleCallback implements ProgressListener {
    @Override
    public void onRequest(@NonNull Request request) {
    }

    @Override
    public boolean onHeaders(@NonNull Request request, @NonNull Map<String, Object> params) {
        return true;
    }

    @Override
    public void onResponse(@NonNull Request request, @NonNull HttpResponse response) {
    }

    @Override
    public void onProgress(long currentLength, long totalLength) {
    }
}
