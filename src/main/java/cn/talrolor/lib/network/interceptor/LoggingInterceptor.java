package cn.talrolor.lib.network.interceptor;

import a.ab;
import a.ad;
import a.v;

import android.support.annotation.WorkerThread;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;

import java.io.IOException;

public class LoggingInterceptor implements v {

    /**
     * 输出请求及响应耗时日志
     */
    @WorkerThread
    @Override
    public ad intercept(v.a_2 chain) throws IOException {
        // The measured time covers everything further down the chain.
        long t1 = System.nanoTime();
        ab request = chain.a();
        Logger.logInfo(LogModule.NETWORK,"Sending [%s] request [%s]", request.b(), request.a());
        ad response = chain.a(request);
        long t2 = System.nanoTime();
        // Converts nanoseconds to milliseconds with one decimal; for example, 12,345,678 ns gives
        // "12.3ms".
        String timeFormat = String.format("%.1fms", (t2 - t1) / 1e6d);
        Logger.logInfo(LogModule.NETWORK,"TakeTime Received response for [%s] in [%s] responseCode: [%s]",
                request.a(), timeFormat, String.valueOf(response.c()));
        return response;
    }
}
