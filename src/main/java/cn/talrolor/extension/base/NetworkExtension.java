/*
 * Sets up HTTP handling in the main process. onCreate gives the request builder a header provider
 * that adds the stored auth token, and it registers ResponseHandler as a global interceptor.
 * ResponseHandler reads the business code of responses from the default API domain. Codes 401 and
 * 3 call goRefreshToken, which posts the user id to the refresh URL; on success it stores the new
 * token, user info and date, then re-runs the failed request. Codes 404 and 503 show a maintenance
 * toast.
 */
package cn.talrolor.extension.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.network.core.GlobalInterceptors;
import cn.talrolor.lib.network.interceptor.HeaderProvider;
import cn.talrolor.lib.network.http.model.BodyType;
import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.RequestBodies;
import cn.talrolor.lib.network.core.model.ResultCode;
import cn.talrolor.lib.network.core.request.Interceptor;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.http.request.SimpleCallback;
import cn.talrolor.lib.util.date.DateUtils;
import cn.talrolor.lib.util.header.RequestHeaders;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.x.ToastUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.waimai.router.annotation.RouterService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络节点：注册请求头与全局拦截器
 */
@Priority(value = 4)
@RouterService(interfaces = AppLifecycle.class)
public class NetworkExtension extends AppLifecycleAdapter {

    @Override
    public void onCreate(Application app, String processName, boolean isMainProcess) {
        super.onCreate(app, processName, isMainProcess);
        if (!isMainProcess) {
            return;
        }
        List<HeaderProvider> providers = new ArrayList<>();
        providers.add(new AuthHeaderProvider());
        // Providers are handed over once, here. AuthHeaderProvider reads AuthStore on each
        // getHeaders call, so a token saved later still reaches the headers it builds.
        Request.RequestBuilder.init(app, providers);
        GlobalInterceptors.addInterceptor(new ResponseHandler());
    }

    /**
     * 刷新token
     */
    public static void goRefreshToken(Request request) {
        // Any exception while reading user info or building the request is caught and dropped, so
        // a refresh that fails to start leaves the original request without a retry.
        try {
            String goRefreshTokenUrl = DomainManager.goRefreshTokenUrl;
            // User info is stored as a JSON string. When it is missing or parses to null, userId
            // is null and params holds a null username.
            JSONObject userInfoJo = JSON.parseObject(AuthStore.getUserInfo());
            String userId = userInfoJo != null ? userInfoJo.getString("userId") : null;
            Map<String, String> params = new HashMap<>();
            params.put("username", userId);
            String goRefreshTokenObject = JsonUtils.toJson(params);
            Log.d("刷新token获取路径", goRefreshTokenUrl + "::" + goRefreshTokenObject);
            // The request is sent asynchronously, so goRefreshToken returns before the refresh
            // finishes, and the interceptor passes the original response on unchanged.
            new Request.RequestBuilder().url(goRefreshTokenUrl).method(HttpMethod.HttpPost)
                    .body(RequestBodies.create(BodyType.JSON, goRefreshTokenObject))
                    .tag("goRefreshToken").async(true)
                    .callback(new SimpleCallback() {
                        @Override
                        public void onResponse(@NonNull Request refreshRequest, @NonNull HttpResponse response) {
                            super.onResponse(refreshRequest, response);
                            try {
                                JSONObject jo = JSON.parseObject(response.getBody());
                                // fastjson returns null for a blank body, which ends the callback
                                // with no state change.
                                if (jo == null)
                                    return;
                                JSONObject joData = jo.getJSONObject("data");
                                boolean success = jo.getBooleanValue("success");
                                // Only a response with success true and a data object updates the
                                // token, user info and date and then re-runs the request.
                                if (joData != null && success) {
                                    // access_token and the whole data object overwrite the stored
                                    // token and user info, so the next refresh reads its userId
                                    // from this response.
                                    AuthStore.setAuthToken(joData.getString("access_token"));
                                    AuthStore.setUserInfo(joData.toString());
                                    String date = DateUtils.formatDate(DateUtils.currentServerTimeMillis());
                                    Log.d("获取时间戳", date + "::");
                                    AuthStore.setDate(date + "");
                                    // 新token保存后重新执行原请求
                                    request.execute();
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }).build().execute();
        } catch (Exception e) {
        }
    }


    /**
     * An interceptor that leaves requests alone and inspects responses. It never replaces a
     * response; it only triggers side effects.
     */
    private static class ResponseHandler implements Interceptor {
        private final static long CONSTANT_ID = 244813136873L;

        @Override
        public HttpResponse interceptRequest(@NonNull Request request, @NonNull Map<String, Object> requestParams) {
            // 啥也不做
            return new HttpResponse(ResultCode.Success);
        }

        @Override
        public HttpResponse interceptResponse(@NonNull Request request, @NonNull HttpResponse response) {
            // 根据不同业务码做不同处理
            if (request.getUrl().contains(DomainManager.defaultApiDomain)) {
                // Only URLs containing DomainManager.defaultApiDomain reach this point; others
                // skip parsing and return as they are.
                try {
                    if (response.getBody() != null) {
                        JSONObject jsonObject = JSON.parseObject(response.getBody());
                        // getIntValue yields 0 when "code" is absent, which matches no case, so
                        // the response passes through. A body that parses to null throws here and
                        // lands in the catch.
                        int code = jsonObject.getIntValue("code");

                        switch (code) {
                            case 401:
                            case 3:
                                goRefreshToken(request);
                                break;
                            case 404:
                            case 503:
                                // 拦截器在工作线程执行，Toast切到主线程显示
                                new Handler(Looper.getMainLooper()).post(() ->
                                        ToastUtils.showToast(AppContext.getApplication(), "系统升级中，请稍后访问", false));
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The same response object is returned on every path, including after a caught error.
            return response;
        }
    }

    private static class AuthHeaderProvider implements HeaderProvider {
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = RequestHeaders.getHeaders(AppContext.getApplication());
            String authToken = AuthStore.getAuthToken();
            // A null or empty token leaves Authorization out, so a request made without a stored
            // token carries only the base headers.
            if (StringUtils.isNotEmpty(authToken)) {
                headers.put("Authorization", "" + authToken);
            }
            return headers;
        }
    }
}
