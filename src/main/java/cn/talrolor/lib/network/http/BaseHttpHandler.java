/*
 * Turns a Request into an OkHttp request. configure copies every header; for GET methods it sets
 * the URL plus a query string built from the params, and for POST methods the plain URL with a
 * form or JSON body. Any other method value leaves the builder's URL and method untouched.
 * Subclasses handle the response.
 */
package cn.talrolor.lib.network.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.core.model.RequestBodies;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.core.request.RequestHandler;
import cn.talrolor.lib.network.http.model.BodyType;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.text2.StringUtils;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求基础类
 */
@WorkerThread
public abstract class BaseHttpHandler implements RequestHandler {
    protected final Request request;

    public BaseHttpHandler(Request request) {
        this.request = request;
    }


    /**
     * 配置请求信息
     */
    @WorkerThread
    @Override
    public void configure(okhttp3.Request.Builder requestBuilder) {
        //Http Header
        Map<String, String> header = request.getHeaders();
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                // header() replaces any earlier value for the same name, so each name ends up with
                // one value.
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }
        switch (request.getMethod()) {
            case HttpGet:
            case HttpsGet:
                requestBuilder.url(buildUrl()).get();
                break;
            case HttpPost:
            case HttpsPost:
                // url and method
                requestBuilder.url(request.getUrl()).post(buildBody());
                break;
        }
    }

    /**
     * 构建提交参数
     */
    @Nullable
    private synchronized RequestBody buildBody() {
        switch (request.getMethod()) {
            case HttpPost:
            case HttpsPost:
                Map<String, Object> params = request.getParams();
                // Non-empty params take precedence: a form body is built and any JSON body on the
                // request is ignored. With no params, a JSON body with content is sent as
                // application/json; otherwise null is returned.
                if (params.size() > 0) {
                    FormBody.Builder builder = new FormBody.Builder();
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // A null value is left out; String.valueOf alone would send the text "null".
                        String value = entry.getValue() == null ? null : String.valueOf(entry.getValue());
                        if (value != null) {
                            builder.add(entry.getKey(), value);
                        }
                    }
                    return builder.build();
                }
                RequestBodies requestBody = request.getBody();
                if (requestBody != null && requestBody.getType() == BodyType.JSON) {
                    if (requestBody.getContent() != null) {
                        return RequestBody.create(MediaType.get("application/json; charset=utf-8"),
                                requestBody.getContent());
                    }
                }
                break;
        }
        return null;
    }

    /**
     * 构建请求地址
     *
     * @return url
     */
    @NonNull
    private String buildUrl() {
        String url = request.getUrl();
        String querys = buildQuery();
        if (querys != null) {
            StringBuilder sb = new StringBuilder(url);
            sb.append(querys);
            String result = sb.toString();
            sb.setLength(0);
            return result;
        } else {
            return url;
        }
    }

    /**
     * 构建查询参数
     *
     * @return 查询参数串,以?开头
     */
    @Nullable
    private synchronized String buildQuery() {
        // The same params map feeds the query string for GET and the form body for POST.
        Map<String, Object> query = request.getParams();
        if (query.size() == 0) return null;
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (Map.Entry<String, Object> entry : query.entrySet()) {
            //数据为空的话就放弃该key的赋值
            try {
                // Null values and values whose text is empty are skipped, and count stays unchanged
                // for them.
                if (entry.getValue() != null && !StringUtils.isEmpty(String.valueOf(entry.getValue()))) {
                    // Example: params a=1, b="" and c="x y", iterated in that order, give
                    // "?a=1&c=x+y". b is skipped, only the first kept entry gets "?", and
                    // URLEncoder turns the space into "+". Keys are appended without encoding.
                    if (count == 0) {
                        sb.append("?");
                    } else {
                        sb.append("&");
                    }
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()),
                            "UTF-8"));
                    count++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // A non-empty map whose values are all null or empty also gives null, so buildUrl returns
        // the URL unchanged.
        if (count == 0) return null; //所有的值都是空
        String result = sb.toString();
        sb.setLength(0);
        Logger.logDebug(request.getUrl(), result);
        return result;
    }
}
