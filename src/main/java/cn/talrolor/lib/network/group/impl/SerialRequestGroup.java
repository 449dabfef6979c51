/*
 * Runs a group's requests one at a time in list order. executeRequests queues the builders with
 * this group as their listener, and each onResponse stores the result, reports it together with
 * the next queued builder, and starts the next request. After a failure the remaining requests are
 * not sent but are answered with a made-up failure response, unless a success for their URL is
 * already stored. When the queue is empty the group completes and is set DONE.
 */
package cn.talrolor.lib.network.group.impl;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.ResultCode;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.core.request.Request.RequestBuilder;
import cn.talrolor.lib.network.core.request.RequestListener;
import cn.talrolor.lib.util.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 任务串行执行<br>
 * 前一个请求结束后才执行下一个,前一个失败则后面的直接设置为失败<br>
 */
class SerialRequestGroup extends AbstractRequestGroup implements RequestListener {
    //待执行的队列,先进先出
    private List<RequestBuilder> pending = new ArrayList<>();
    private List<Request> finished = new ArrayList<>();

    public SerialRequestGroup(String name) {
        super(name);
    }

    @Override
    public void destroy() {
        super.destroy();
        clearQueues();
    }

    @Override
    protected void executeRequests(List<RequestBuilder> builders) {
        clearQueues();
        registerRequests(builders);
        // The first request is always sent unless it is already cached, since there is no earlier
        // result.
        runNext(true);
    }

    private void registerRequests(List<RequestBuilder> builders) {
        for (RequestBuilder builder : builders) {
            builder.setListener(this);
            pending.add(builder);
        }
    }

    /**
     * 执行下一个
     *
     * @param preResult 上次执行结果
     */
    private boolean runNext(boolean preResult) {
        if (pending.size() > 0) {
            Request request = pending.remove(0).build();
            finished.add(request);
            // A stored success is checked before preResult, so it is reused even after a failure
            // and passes true on. For example, if A fails and B has a cached success, C is then
            // sent normally.
            if (isSuccess(request.getUrl())) {
                //如果请求过成功就不用再次执行该接口了,直接返回结果
                onResponse(request, getResponse(request.getUrl()));
            } else {
                //如果前面没失败就继续往下跑
                if (preResult) {
                    request.execute();
                } else { //不再发送,直接设置为失败
                    Logger.logWarn(String.format("串行前一个接口请求失败，不再继续请求后面的接口，直接设置为失败[%s]", getName()));
                    HttpResponse netResponse = new HttpResponse();
                    netResponse.resultCode = ResultCode.Default;
                    netResponse.body = "";
                    onResponse(request, netResponse);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private void clearQueues() {
        pending.clear();
        finished.clear();
    }

    @Override
    public void onRequest(@NonNull Request request) { //这里不做业务处理
    }

    @Override
    public boolean onHeaders(@NonNull Request request, @NonNull Map<String, Object> netData) {
        return true;
    }


    @Override
    public void onResponse(@NonNull Request request, @NonNull HttpResponse result) {
        boolean success = result.resultCode == ResultCode.Success;
        putResponse(request.getUrl(), result);
        RequestBuilder nextBuilder = null;
        if (pending.size() > 0) {
            nextBuilder = pending.get(0);
        }
        //返回单次请求结果
        notifyRequestComplete(request, getResponse(request.getUrl()), nextBuilder);
        //继续执行下一个
        if (!runNext(success)) {
            notifyGroupComplete();
            clearQueues();
            setState(State.DONE);
        }
    }

}
