package cn.talrolor.lib.network.group;

import android.support.annotation.Nullable;

import cn.talrolor.lib.network.group.data.ResultSet;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.request.Request;

/**
 * 一组逻辑Ris请求过程监听<br>
 */
public interface GroupListener {
    /**
     * 该组接口开始请求
     */
    void onGroupStart(RequestGroup requestGroup);

    /**
     * 某一个接口请求结束
     *
     * @param requestGroup 当前关联组
     * @param request      已完成的Request
     * @param result       Request的结果
     * @param nextBuilder  串行时为下个准备执行的Request builder, 没有下个时为null
     */
    void onRequestComplete(RequestGroup requestGroup, Request request, HttpResponse result, @Nullable
            Request.RequestBuilder nextBuilder);

    /**
     * 当所有的接口请求结束
     */
    void onGroupComplete(RequestGroup requestGroup, ResultSet result);
}
