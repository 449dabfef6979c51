/*
 * Mutable result that a handler fills in: resultCode starts at Default, handlers write message and
 * body through the public fields, and headers go into a private map through addHeader.
 */
package cn.talrolor.lib.network.core.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求结果：结果码、提示信息、响应体文本和响应Header
 */
public class HttpResponse {
    public ResultCode resultCode = ResultCode.Default;
    public String message;
    public String body;
    private final Map<String, String> headers = new HashMap<>();

    public HttpResponse() {
    }

    public HttpResponse(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public String getBody() {
        return body;
    }

    public boolean isSuccessful() {
        return resultCode == ResultCode.Success;
    }

    /**
     * 响应体(JSON对象)中的字段，不是JSON对象时返回null
     */
    public Object getField(String name) {
        try {
            // Parses the body again on each call; a body that is null, is not a JSON object or
            // fails to parse yields null. For {"code":0}, getField("code") returns 0.
            JSONObject jsonObject = JSON.parseObject(body);
            return jsonObject != null ? jsonObject.get(name) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
