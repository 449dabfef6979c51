/*
 * Keeps one process-wide list of interceptors, which NetworkRequest appends after each request's
 * own interceptor. The list object itself is returned, so every caller shares it and can change
 * it.
 */
package cn.talrolor.lib.network.core;

import cn.talrolor.lib.network.core.request.Interceptor;

import java.util.ArrayList;
import java.util.List;

public class GlobalInterceptors {
    private static List<Interceptor> interceptors = new ArrayList<>();

    public static void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public static List<Interceptor> getInterceptors() {
        return interceptors;
    }
}
