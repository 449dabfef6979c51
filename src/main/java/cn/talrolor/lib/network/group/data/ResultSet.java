/*
 * Holds the responses of a request group keyed by request URL, in the form handed to group
 * listeners and callbacks.
 */
package cn.talrolor.lib.network.group.data;

import java.util.HashMap;
import java.util.Map;

import cn.talrolor.lib.network.core.model.HttpResponse;

/**
 * 返回结果数据，web服务器返回的内容。key为API的全名, Value为Ris返回的数据包装类 {@link HttpResponse}<br>
 * key 请参照 {@link cn.talrolor.lib.network.core.request.Request#getUrl()}<br>
 */
public class ResultSet {
    private Map<String/*API名*/, HttpResponse/*该接口服务器返回数据，如果为空，代表该接口还未发送或者发送但没回应*/> responses;

    public ResultSet(Map<String, HttpResponse> responses) {
        this.responses = responses;
    }

    public Map<String, HttpResponse> getResponses() {
        // A null map yields a fresh empty HashMap that is not stored, so anything put into it is
        // lost.
        if (responses == null) return new HashMap<>();
        return responses;
    }

    public void setResponses(Map<String, HttpResponse> responses) {
        this.responses = responses;
    }
}
