/*
 * Runs all of a group's requests at once. executeRequests builds each builder with this group as
 * its listener, sends those without a stored success, and feeds stored successes straight into
 * onResponse. onResponse stores each result and, when the last pending request is answered,
 * completes the group and sets DONE.
 */
package cn.talrolor.lib.network.group.impl;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.core.request.Request.RequestBuilder;
import cn.talrolor.lib.network.core.request.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 任务并行执行
 * 如果要并行执行需要把所有并行的任务都加到addRequests中
 */
class ParallelRequestGroup extends AbstractRequestGroup implements RequestListener {
    private List<Request> pendingRequests = new ArrayList<>();

    public ParallelRequestGroup(String name) {
        super(name);
    }

    @Override
    public void destroy() {
        super.destroy();
        clearRequests();
    }

    @Override
    protected void executeRequests(List<RequestBuilder> builders) {
        // Clearing first drops requests left from an earlier run, so the pending count covers only
        // this run.
        clearRequests();
        registerRequests(builders);
        sendRequests();
    }

    private void registerRequests(List<RequestBuilder> builders) {
        for (RequestBuilder builder : builders) {
            builder.setListener(this);
            Request request = builder.build();
            pendingRequests.add(request);
        }
    }

    private void sendRequests() {
        // This iterates over a copy because onResponse removes from pendingRequests, and for
        // cached successes it does so during this loop.
        List<Request> snapshot = new ArrayList<>(pendingRequests);
        for (Request netRequest : snapshot) {
            // A cached success is answered synchronously inside this loop; if every request is
            // cached, the group completes before sendRequests returns.
            if (isSuccess(netRequest.getUrl())) {//如果请求过成功就不用再次执行该接口了
                onResponse(netRequest, getResponse(netRequest.getUrl()));
            } else {//发送请求
                netRequest.execute();
            }
        }
    }

    private void clearRequests() {
        pendingRequests.clear();
    }

    @Override
    public void onRequest(@NonNull Request request) { //并行请求都立即发送,这里不做业务处理
    }

    @Override
    public boolean onHeaders(@NonNull Request request, @NonNull Map<String, Object> netData) {
        return true;
    }

    @Override
    public void onResponse(@NonNull Request request, @NonNull HttpResponse netResponse) {
        // Responses are keyed by URL, so two requests with the same URL share one entry and the
        // later response overwrites the earlier one.
        pendingRequests.remove(request);
        putResponse(request.getUrl(), netResponse);
        notifyRequestComplete(request, netResponse, null);
        if (pendingRequests.size() == 0) {
            notifyGroupComplete();
            setState(State.DONE);
        }
    }
}
