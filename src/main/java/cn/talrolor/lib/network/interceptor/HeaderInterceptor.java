/*
 * Adds headers gathered from registered providers to each outgoing OkHttp request. Providers sit
 * in one static list shared by every instance. addProvider and collectHeaders both lock that list,
 * so a registration never overlaps a read in progress.
 */
package cn.talrolor.lib.network.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import android.support.annotation.WorkerThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderInterceptor implements Interceptor {

    /**
     * 已添加的Header提供者
     */
    private static final List<HeaderProvider> providers = new ArrayList<>();

    /**
     * 开放接口，将Provider添加
     *
     * @param httpHeaderProvider Header提供者
     */
    public static void addProvider(HeaderProvider httpHeaderProvider) {
        synchronized (providers) {
            providers.add(httpHeaderProvider);
        }
    }

    /**
     * 收集http请求的header信息
     *
     * @return Header map
     */
    private static Map<String, String> collectHeaders() {
        synchronized (providers) {
            Map<String, String> headers = new HashMap<>();
            // Providers are asked in registration order. On a duplicate name the later provider's
            // value wins, because putAll overwrites. Null or empty maps are skipped.
            for (HeaderProvider provider : providers) {
                Map<String, String> h = provider.getHeaders();
                if (null != h && h.size() > 0) {
                    headers.putAll(h);
                }
            }
            return headers;
        }
    }

    /**
     * 为请求添加收集到的header
     */
    @WorkerThread
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response ret = null;
        Request request = chain.request();
        if (null != request) {
            Request.Builder builder = request.newBuilder();
            Map<String, String> m = collectHeaders();
            for(Map.Entry<String, String> item : m.entrySet()) {
                // header() replaces any value the request already had under that name rather than
                // adding a second one.
                builder.header(item.getKey(), item.getValue());
            }
            ret = chain.proceed(builder.build());
        }
        return ret;
    }
}
