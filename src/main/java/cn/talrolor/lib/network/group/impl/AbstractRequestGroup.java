/*
 * Shared state and bookkeeping for request groups: it keeps the builders, collects responses keyed
 * by request URL, and notifies a weakly held listener and the callbacks. addRequests is accepted
 * once, from IDLE; start reruns the same builders only after a subclass has set DONE. Subclasses
 * implement executeRequests, store results with putResponse, reuse earlier successes through
 * isSuccess and getResponse, and end a run with notifyGroupComplete followed by setState(DONE).
 * destroy moves the group to DEAD, which blocks later state changes and completion notices.
 */
package cn.talrolor.lib.network.group.impl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.talrolor.lib.network.group.GroupCallback;
import cn.talrolor.lib.network.group.GroupListener;
import cn.talrolor.lib.network.group.RequestGroup;
import cn.talrolor.lib.network.group.data.ResultSet;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.ResultCode;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.core.request.Request.RequestBuilder;
import cn.talrolor.lib.util.log.Logger;

/**
 * 基础抽象类
 */
abstract class AbstractRequestGroup implements RequestGroup {
    private static final long TIMEOUT_MS = 5 * 60 * 1000L; //5分钟有效
    protected enum State {
        IDLE,//初始化
        REQUESTING, //执行
        DONE, //执行完成
        SUCCESS,//执行完成且全成功
        FAIL,//执行完成但有失败
        DEAD//最终状态，无法再使用
    }

    private final String name;
    private State state = State.IDLE;
    private final List<RequestBuilder> requests = new ArrayList<>();//该组所有请求
    private final Map<String, HttpResponse> responses = new HashMap<>(); //已发送Ris请求的返回值

    /**
     * Held weakly, so the group does not keep the listener alive; once it is collected, get()
     * yields null and listener notifications are skipped. Starting with an empty reference makes
     * get() usable before setListener.
     */
    private WeakReference<GroupListener> listener = new WeakReference<>(null);
    /**
     * Reset to 0 by notifyStart and set by notifyGroupComplete, so it holds a completion time only
     * between runs.
     */
    private long lastSentTime = 0;//上一次结果返回的时间
    //回调列表
    private List<GroupCallback> callbacks = new ArrayList<>();

    public AbstractRequestGroup(String name) {
        this.name = name;
    }

    @Override
    public void setListener(GroupListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void addCallback(GroupCallback callback) {
        this.callbacks.add(callback);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void destroy() {
        // Once DEAD, setState ignores changes, and start returns early because the request list is
        // now empty.
        state = State.DEAD;
        //清除记录
        requests.clear();
        responses.clear();
    }

    @Override
    public void start() {
        if (requests == null || requests.size() == 0) {
            Logger.logWarn(String.format("netList不能为空[%s]", getName()));
            return;
        }
        if (state == State.DONE) { //请求结束才能重新发送
            // Must run before notifyStart, which resets lastSentTime to 0 and would make every
            // check see an expired cache.
            checkExpired();
            notifyStart();
            executeRequests(requests);
        } else {
            Logger.logWarn(String.format("不能重复发送请求Group[%s]", getName()));
        }
    }

    /**
     * 缓存过期
     */
    private void checkExpired() {
        // Example: a run completing at 1,000,000 ms and restarted at 1,250,000 ms keeps its
        // responses. A restart at 1,300,001 ms exceeds 1,000,000 + 300,000 and clears them, so
        // every request is sent again.
        if (System.currentTimeMillis() > lastSentTime + TIMEOUT_MS) {
            Logger.logWarn(String.format("超过存活时间，Response全部设置为失效[%s]", getName()));
            responses.clear();
        }
    }

    @Override
    public void addRequests(RequestBuilder... builders) {
        if (builders == null || builders.length == 0) {
            Logger.logWarn(String.format("builders不能为空[%s]", getName()));
            return;
        }
        // Only the first non-empty call is accepted; later builders are rejected rather than
        // appended to a running or finished group.
        if (state != State.IDLE) { //保护处理,只要start后即返回
            Logger.logWarn(String.format("不能重复发送请求Group[%s]", getName()));
            return;
        }
        appendRequests(builders);
        notifyStart();
        executeRequests(requests);
    }

    private void appendRequests(RequestBuilder... builders) {
        for (RequestBuilder builder : builders) {
            // The builder's auto-start flag is cleared before the group keeps it, leaving
            // execution to the subclass's executeRequests.
            if (builder.isAutoStart()) {
                builder.setAutoStart(false);
            }
            requests.add(builder);
        }
    }

    /**
     * 执行请求
     */
    protected abstract void executeRequests(List<Request.RequestBuilder> builders);

    /**
     * 设置当前状态
     */
    protected void setState(State state) {
        // DEAD是最终状态，destroy之后才返回的请求不能把它改回DONE
        if (this.state != State.DEAD) {
            this.state = state;
        }
    }

    /**
     * 该接口是否成功
     */
    protected boolean isSuccess(String name) {
        // Counts as successful only if a response is stored under this URL with
        // ResultCode.Success; a missing response or any other code gives false.
        HttpResponse response = responses.get(name);
        if (response != null && response.resultCode == ResultCode.Success) {
            return true;
        }
        return false;
    }

    /**
     * 往结果表中添加数据
     */
    protected void putResponse(String name, HttpResponse response) {
        responses.put(name, response);
    }

    /**
     * 根据接口名获取结果数据
     */
    protected HttpResponse getResponse(String name) {
        return responses.get(name);
    }

    /**
     * 通知某一个接口请求结束
     */
    protected void notifyRequestComplete(Request request, HttpResponse result, Request.RequestBuilder nextBuilder) {
        // destroy之后不再通知
        GroupListener requestGroupListener = state == State.DEAD ? null : listener.get();
        if (requestGroupListener != null) {
            requestGroupListener.onRequestComplete(this, request, result, nextBuilder);
        }
    }

    /**
     * 通知所有接口请求结束
     */
    protected void notifyGroupComplete() {
        // destroy之后不再通知
        if (state == State.DEAD) {
            return;
        }
        lastSentTime = System.currentTimeMillis();
        // The ResultSet gets a copy of the map, with the HttpResponse objects shared, so later
        // putResponse calls or clears do not change results already delivered.
        ResultSet result = new ResultSet(new HashMap<>(responses));
        //通知结果
        GroupListener requestGroupListener = listener.get();
        if (requestGroupListener != null) {
            requestGroupListener.onGroupComplete(this, result);
        }
        for (GroupCallback callback : callbacks) {
            callback.onGroupResult(this, result);
        }
    }

    /**
     * 通知开始
     */
    private void notifyStart() {
        state = State.REQUESTING;
        lastSentTime = 0;
        GroupListener requestGroupListener = listener.get();
        if (requestGroupListener != null) {
            requestGroupListener.onGroupStart(this);
        }
        for (GroupCallback callback : callbacks) {
            // Each callback gets its own copy of the builder list, so changes to that list do not
            // touch the group's requests; the builders themselves are shared.
            callback.onGroupBuilders(this, new ArrayList<>(requests));
        }
    }
}
