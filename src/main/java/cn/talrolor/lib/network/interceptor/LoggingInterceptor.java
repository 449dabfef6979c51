/*
 * Logs each request's method and URL before sending it, then logs the URL, elapsed time and status
 * code once the response comes back.
 */
package cn.talrolor.lib.network.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import android.support.annotation.WorkerThread;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;

import java.io.IOException;

public class LoggingInterceptor implements Interceptor {

    /**
     * 输出请求及响应耗时日志
     */
    @WorkerThread
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        long t1 = System.nanoTime();
        Request request = chain.request();
        Logger.logInfo(LogModule.NETWORK,"Sending [%s] request [%s]", request.method(), request.url());
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();
        // Nanoseconds divided by 1e6 give milliseconds to one decimal, so 12,345,678 ns prints as
        // 12.3ms. If proceed throws, this second log is never written.
        String timeFormat = String.format("%.1fms", (t2 - t1) / 1e6d);
        Logger.logInfo(LogModule.NETWORK,"TakeTime Received response for [%s] in [%s] responseCode: [%s]",
                request.url(), timeFormat, String.valueOf(response.code()));
        return response;
    }
}
