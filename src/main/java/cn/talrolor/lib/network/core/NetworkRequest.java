/*
 * Runs one HTTP request described by a RequestBuilder through OkHttp on a background executor.
 * execute first records whether the caller sits in an onStart or onResume method. The listener's
 * onHeaders and each interceptor may then veto the request, and a veto is reported at once through
 * onResponse. Otherwise onRequest fires and a BackgroundTask checks cancellation and the
 * RequestInterceptor, performs the call with retries, and passes the result to dispatchResult.
 * Most getters read the builder directly; params is copied once at construction, and cancel and
 * recycle change state that later steps read.
 */
package cn.talrolor.lib.network.core;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cn.talrolor.lib.network.R;
import cn.talrolor.lib.network.core.request.Interceptor;
import cn.talrolor.lib.network.core.request.Request;
import cn.talrolor.lib.network.core.request.RequestHandler;
import cn.talrolor.lib.network.core.api.RequestInterceptor;
import cn.talrolor.lib.network.core.request.RequestListener;
import cn.talrolor.lib.network.client.HttpClientHolder;
import cn.talrolor.lib.network.http.BaseHttpHandler;
import cn.talrolor.lib.network.http.DownloadHandler;
import cn.talrolor.lib.network.http.StringHandler;
import cn.talrolor.lib.network.http.UploadHandler;
import cn.talrolor.lib.network.core.listener.ProgressListener;
import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.core.model.HttpResponse;
import cn.talrolor.lib.network.core.model.RequestBodies;
import cn.talrolor.lib.network.core.model.RequestParams;
import cn.talrolor.lib.network.core.model.RequestType;
import cn.talrolor.lib.network.core.model.ResultCode;
import cn.talrolor.lib.network.core.model.RetryPolicy;
import cn.talrolor.lib.util.async.BackgroundTask;
import cn.talrolor.lib.util.async.TaskExecutor;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text2.StringUtils;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 网络请求实现
 */

public class NetworkRequest implements Request {

    /**
     * Method names that mark a request as started from a lifecycle callback; see
     * markCallerLifecycle.
     */
    private static final String ON_START_METHOD = "onStart";
    private static final String ON_RESUME_METHOD = "onResume";
    /**
     * Stack frames from classes with these prefixes are skipped, so only frames outside the
     * platform and runtime are checked for onStart or onResume.
     */
    private static final String ANDROID_PREFIX = "android.";
    private static final String COM_ANDROID_PREFIX = "com.android.";
    private static final String JAVA_PREFIX = "java.";
    private static final String DALVIK_PREFIX = "dalvik.";

    /**
     * Shared by all requests that are not enqueued on their own executor. Its size is twice the
     * CPU count but at least 8 threads; e.g. 2 CPUs give 8 and 6 CPUs give 12.
     */
    private static final Executor THREAD_POOL;

    static {
        //设置网络请求使用的线程池
        int poolSize = Math.max(DevicesUtils.getCpuCount() * 2, 8);
        Logger.logInfo(LogModule.NETWORK, "根据CPU数量计算网络线程池大小, poolSize: [%s]", poolSize);
        THREAD_POOL = new TaskExecutor(poolSize);
    }

    @NonNull
    protected Request.RequestBuilder builder;
    /**
     * Copied from the builder's params at construction. onHeaders and the interceptors receive
     * this map and may change it; recycle clears it.
     */
    protected final Map<String, Object> params = new HashMap<>();
    /**
     * Set by cancel and never reset; checked before the first attempt, before each retry and after
     * the last attempt.
     */
    private boolean canceled = false;
    @Nullable
    private Call call = null;
    /**
     * Set only through enqueue; when it is null, executeAsync uses THREAD_POOL.
     */
    private Executor executor;
    private boolean recycled;
    /**
     * Set by markCallerLifecycle and never cleared.
     */
    private boolean calledFromLifecycle;

    public NetworkRequest(Request.RequestBuilder builder) {
        this.builder = builder;
        this.params.putAll(builder.getParams());
    }

    @Override
    public Request.RequestBuilder getBuilder() {
        return builder;
    }

    @Override
    public boolean execute() {
        // Must run on the caller's thread before any asynchronous step, because it reads the
        // current thread's stack.
        markCallerLifecycle();
        HttpResponse result = checkAndIntercept();
        // A rejected request gets onResponse right away and never gets onRequest or a network call; it
        // returns false.
        if (result.resultCode != ResultCode.Success) {
            RequestListener listener = getListener();
            if (listener != null) {
                listener.onResponse(this, result);
            }
            return false;
        }

        // Only requests that passed the checks get onRequest, before the work is scheduled.
        RequestListener listener = getListener();
        if (listener != null) {
            listener.onRequest(this);
        }
        // This only schedules the work; true means the request passed the checks, not that it
        // succeeded.
        executeAsync();
        return true;
    }

    @Override
    public boolean enqueue(Executor executor) {
        // The executor is stored on the request, so a later execute call also uses it.
        this.executor = executor;
        return execute();
    }

    /**
     * 判断是否在生命周期调用方法中调用发起网络请求
     *
     * @return 返回true表示在生命周期方法中发起网络请求
     */
    @Override
    public boolean isCalledFromLifecycle() {
        return calledFromLifecycle;
    }

    private void markCallerLifecycle() {
        // Walks every frame of the current stack. Any frame outside the platform prefixes whose
        // method is named onStart or onResume sets the flag, however deep it lies and whatever
        // class it belongs to.
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        if (stackElements != null) {
            for (StackTraceElement elem : stackElements) {
                final String clsName = elem.getClassName();
                if (clsName == null) {
                    continue;
                }

                if (clsName.startsWith(ANDROID_PREFIX) || clsName.startsWith(COM_ANDROID_PREFIX)
                        || clsName.startsWith(JAVA_PREFIX) || clsName.startsWith(DALVIK_PREFIX)) {
                    continue;
                }

                String methodName = elem.getMethodName();
                if (ON_RESUME_METHOD.equals(methodName) || ON_START_METHOD.equals(methodName)) {
                    calledFromLifecycle = true;
                }
            }
        }
    }

    /**
     * Uses the plain listener reference when one exists and falls back to the progress listener
     * only when that reference is null. If the plain reference exists but its target was
     * collected, the result is null and the progress listener is not tried.
     */
    private RequestListener getListener() {
        return getListenerRef() != null ? getListenerRef().get() : getProgressListener() != null ?
                getProgressListener().get() : null;
    }

    /**
     * The listener's onHeaders runs before any interceptor. The first interceptor that does not
     * return Success stops the chain, and that result is returned.
     */
    private HttpResponse checkAndIntercept() {
        final RequestListener listener = getListener();
        // A false from onHeaders ends the request with ParamsError before any interceptor runs.
        if (listener != null && !listener.onHeaders(this, params)) {
            final HttpResponse results = new HttpResponse();
            results.resultCode = ResultCode.ParamsError;
            Logger.logWarn(LogModule.NETWORK, "The parameter does not meet the requirements, " +
                    "the request is terminated, url: [%s], params: [%s]", getUrl(), params);
            return results;
        }
        HttpResponse results = null;
        // Runs the builder's interceptor first and then the global ones. When all of them pass,
        // the last interceptor's Success response is returned as is.
        for (Interceptor interceptor : getInterceptors()) {
            results = interceptor.interceptRequest(this, params);
            if (results.resultCode != ResultCode.Success) {
                Logger.logWarn(LogModule.NETWORK, "The parameter does not meet the requirements, " +
                        "the request is terminated, url: [%s], params: [%s]", getUrl(), params);
                return results;
            }
        }
        // With no interceptors the loop never runs, so a new Success response is returned.
        return results == null ? new HttpResponse(ResultCode.Success) : results;
    }

    private boolean checkNetwork() {
        Context context = getContext();
        //检查网络情况，如果网络不可用直接返回
        final boolean networkAvailable = HttpClientHolder.isNetworkAvailable(context);
        if (!networkAvailable) {
            RequestListener listener = getListener();
            if (listener != null) {
                HttpResponse results = new HttpResponse();
                results.resultCode = ResultCode.NoNetWork;
                results.message = context.getString(R.string.lib_network_net_msg5);
                listener.onResponse(this, results);
            }
        }
        return networkAvailable;
    }

    private void executeAsync() {
        // The work runs on the chosen executor, and the result always goes to dispatchResult from
        // onPostExecute.
        BackgroundTask<Void, Void, HttpResponse> asyncTask = new BackgroundTask<Void, Void, HttpResponse>() {
            @Override
            protected HttpResponse doInBackground(Void... params) {
                return executeInWorkThread();
            }

            @Override
            protected void onPostExecute(@NonNull HttpResponse result) {
                super.onPostExecute(result);
                dispatchResult(result);
            }
        };
        // A custom executor from enqueue wins over the shared pool.
        if (executor != null) {
            asyncTask.executeOnExecutor(executor);
        } else {
            asyncTask.executeOnExecutor(THREAD_POOL);
        }
    }

    private boolean performRequest(@NonNull HttpResponse results) {
        // createHandler picks string, upload or download handling by request type; the handler
        // configures the OkHttp request and fills results from the response.
        RequestHandler requestHandler = createHandler();
        Response okResponse = null;
        try {
            // The call is stored before it blocks, so cancel from another thread can abort it.
            call = HttpClientHolder.getClient().newCall(buildRequest(requestHandler));
            okResponse = call.execute();
            requestHandler.handleResponse(okResponse, results);
        } catch (Exception e) {
            e.printStackTrace();
            if (!HttpClientHolder.isNetworkAvailable(getContext())) {
                results.resultCode = ResultCode.NoNetWork;
            } else {
                results.resultCode = ResultCode.Timeout;
            }
            Context context = getContext();
            if (context != null) {
                results.message = context.getString(R.string.lib_network_net_msg10);
            }
        } finally {
            // The response is closed even when handleResponse throws.
            if (okResponse != null) {
                okResponse.close();
            }
        }
        return results.resultCode == ResultCode.Success;
    }

    private okhttp3.Request buildRequest(@NonNull RequestHandler requestHandler) {
        okhttp3.Request.Builder okRequestBuilder = new okhttp3.Request.Builder();
        requestHandler.configure(okRequestBuilder);
        return okRequestBuilder.build();
    }

    @NonNull
    private RequestHandler createHandler() {
        BaseHttpHandler requestHandler = null;
        switch (getRequestType()) {
            case String:
                requestHandler = new StringHandler(this);
                break;
            case UploadFile:
                requestHandler = new UploadHandler(this);
                break;
            case DownloadFile:
                requestHandler = new DownloadHandler(this);
                break;
        }
        return requestHandler;
    }

    @WorkerThread
    private HttpResponse executeInWorkThread() {
        HttpResponse results = new HttpResponse();
        if (!checkNotCanceled(results)) {
            return results;
        }
        // A true from beforeRequest stops the request with Interrupt before any network call, and
        // afterRequest is then not called.
        if (getRequestInterceptor() != null && getRequestInterceptor().beforeRequest(this)) {
            results.resultCode = ResultCode.Interrupt;
            return results;
        }

        // attempts is compared before it is incremented, so the loop runs at most getRetryCount()
        // + 1 times; e.g. a retry count of 2 allows attempts 0, 1 and 2, which is three calls. A
        // negative count makes no call at all. Without a RetryPolicy, or when the policy declines,
        // only one call is made. Each attempt writes into the same results object.
        int attempts = 0;
        while (checkNotCanceled(results) && getRetryCount() >= attempts++) {
            performRequest(results);
            RetryPolicy retryPolicy = getRetryPolicy();
            boolean shouldRetry = retryPolicy != null && retryPolicy.shouldRetry(results);
            if (!shouldRetry) {
                break;
            }
        }
        // A cancel during the attempts turns the final result into Canceled and skips
        // afterRequest.
        if (!checkNotCanceled(results)) {
            return results;
        }
        if (getRequestInterceptor() != null) {
            getRequestInterceptor().afterRequest(this);
        }
        return results;
    }

    /**
     * When it returns false, it also writes Canceled into results as a side effect.
     */
    private boolean checkNotCanceled(@NonNull HttpResponse results) {
        if (canceled) {
            Logger.logWarn(LogModule.NETWORK, "Request cancelled, terminated execution, url: [%s]",
                    this.getUrl());
            results.resultCode = ResultCode.Canceled;
            return false;
        }
        return true;
    }

    @MainThread
    private void dispatchResult(HttpResponse result) {
        // The RequestInterceptor's onResult runs before the listener's onResponse for every result
        // that reaches here, including Canceled and Interrupt.
        ResultCode resultCode = result.resultCode;
        if (resultCode != ResultCode.Success) {
            Logger.logWarn(LogModule.NETWORK, "Request fail, url: [%s], errorType: [%s], " +
                    "errorMsg: [%s]", getUrl(), resultCode, result.message);
        }
        if (getRequestInterceptor() != null) {
            getRequestInterceptor().onResult(this, result);
        }
        final RequestListener listener = getListener();
        if (listener != null) {
            listener.onResponse(this, result);
        }
    }

    /**
     * 取消请求
     */
    @Override
    public void cancel() {
        // Repeated calls do nothing. The first call sets the flag and aborts any call in flight; a
        // request cancelled before its task runs ends with Canceled and never reaches the server.
        if (canceled) {
            return;
        }
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    @NonNull
    public String getUrl() {
        return builder.getUrl();
    }

    @Override
    @NonNull
    public HttpMethod getMethod() {
        return builder.getMethod();
    }

    @Override
    public RequestType getRequestType() {
        return builder.getRequestType();
    }

    @Override
    public String getFileKey() {
        return builder.getFileKey();
    }

    @Override
    public File getFile() {
        return builder.getFile();
    }

    @Override
    public String getFileType() {
        return builder.getFileType();
    }

    @Override
    public boolean isResumable() {
        return builder.isResumable();
    }

    @Override
    public String getDownloadName() {
        return builder.getDownloadName();
    }

    @Override
    public void recycle() {
        // A second recycle only logs a warning. The first passes null to the builder's callback,
        // listener, interceptor and directory setters, empties params and drops the stored call.
        if (recycled) {
            Logger.logWarn(LogModule.NETWORK, "Can not repeat recycle, url: [%s]", getUrl());
            return;
        }
        recycled = true;
        builder
                .callback(null)
                .setListener(null)
                .setRequestInterceptor(null)
                .setInterceptor(null)
                .setDownloadDir(null)
                .setCacheDir(null);
        if (params != null) {
            params.clear();
        }
        call = null;
    }

    @Override
    public int getRetryCount() {
        return builder.getRetryCount();
    }

    @Override
    @Nullable
    public RetryPolicy getRetryPolicy() {
        return builder.getRetryPolicy();
    }

    @Override
    @NonNull
    public Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    public RequestBodies getBody() {
        return builder.getBody();
    }

    @Override
    @Nullable
    public RequestInterceptor getRequestInterceptor() {
        return builder.getRequestInterceptor();
    }

    @Override
    @Nullable
    public List<Interceptor> getInterceptors() {
        // Builds a new list on each call, holding the per-request interceptor and then a copy of
        // the global ones, so a global interceptor added later does not change a list already
        // returned.
        List<Interceptor> list = new ArrayList<>();
        if (builder.getInterceptor() != null) {
            list.add(builder.getInterceptor());
        }
        list.addAll(GlobalInterceptors.getInterceptors());
        return list;
    }

    @Override
    public Context getContext() {
        // The context is a static field of RequestBuilder, so every request shares the same one.
        return Request.RequestBuilder.context;
    }

    @Override
    public boolean isEnableCache() {
        return builder.isEnableCache();
    }

    @Override
    @Nullable
    public File getDownloadDir() {
        return builder.getDownloadDir();
    }

    @Override
    @Nullable
    public File getCacheDir() {
        return builder.getCacheDir();
    }

    @Override
    @Nullable
    public WeakReference<RequestListener> getListenerRef() {
        return builder.getListenerRef();
    }

    @Override
    @Nullable
    public WeakReference<ProgressListener> getProgressListener() {
        return builder.getProgressListener();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    @Nullable
    public Object getExtra() {
        return builder.getExtra();
    }

    @Override
    public RequestParams getHeaders() {
        return builder.getHeaders();
    }

    @Override
    public String getCacheKey() {
        return builder.getCacheKey();
    }

    @Override
    public String getTag() {
        return builder.getTag();
    }

    /**
     * Requests match only when their tags are equal and non-empty; with a null or empty tag this
     * request matches nothing, not even itself.
     */
    @Override
    public boolean isSameRequest(Request request) {
        if (request == null) {
            return false;
        }
        if (StringUtils.isNotEmpty(getTag()) && getTag().equals(request.getTag())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isForceNetwork() {
        return builder.isForceNetwork();
    }

    @Override
    public boolean isIgnoreCache() {
        return builder.isIgnoreCache();
    }

    @Override
    public Map<String, String> getExtraHeaders() {
        return builder.getExtraHeaders();
    }

}
