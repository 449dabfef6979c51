/*
 * Describes a network request as a read-only interface plus the mutable builder that creates it.
 * RequestBuilder gathers every setting through chained setters that return the same builder, and
 * build hands the builder to a NetworkRequest, which implements this interface.
 * RequestBuilder.init runs once with the Application: it keeps the context in a static field
 * shared by all builders, registers the header providers and sets up the shared OkHttp client
 * builder. The builder keeps strong references to its listeners and hands out only weak references
 * to them.
 */
package cn.talrolor.lib.network.core.request;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import cn.talrolor.lib.network.client.HttpClientHolder;
import cn.talrolor.lib.network.core.NetworkRequest;
import cn.talrolor.lib.network.core.api.RequestInterceptor;
import cn.talrolor.lib.network.core.listener.ProgressListener;
import cn.talrolor.lib.network.core.model.RequestBodies;
import cn.talrolor.lib.network.core.model.RequestParams;
import cn.talrolor.lib.network.core.model.RequestType;
import cn.talrolor.lib.network.core.model.RetryPolicy;
import cn.talrolor.lib.network.http.model.HttpMethod;
import cn.talrolor.lib.network.interceptor.HeaderInterceptor;
import cn.talrolor.lib.network.interceptor.HeaderProvider;
import cn.talrolor.lib.network.interceptor.LoggingInterceptor;

import okhttp3.OkHttpClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 网络请求，由{@link RequestBuilder#build()}创建
 */
public interface Request {

    /**
     * Returns the builder this request came from; UploadHandler reads the per-request response
     * interceptor through it.
     */
    RequestBuilder getBuilder();

    /**
     * 在调用线程上检查参数并回调onRequest，然后在线程池上发送，结果回到主线程
     *
     * @return 参数检查或拦截未通过时返回false
     */
    boolean execute();

    /**
     * 同execute，在指定的线程池上发送
     */
    boolean enqueue(Executor executor);

    boolean isCalledFromLifecycle();

    void cancel();

    boolean isCanceled();

    void recycle();

    String getUrl();

    HttpMethod getMethod();

    RequestType getRequestType();

    Map<String, Object> getParams();

    RequestParams getHeaders();

    Map<String, String> getExtraHeaders();

    RequestBodies getBody();

    /**
     * 上传的文件，或下载保存的文件
     */
    File getFile();

    String getFileKey();

    String getFileType();

    boolean isResumable();

    String getDownloadName();

    File getDownloadDir();

    List<Interceptor> getInterceptors();

    RequestInterceptor getRequestInterceptor();

    WeakReference<ProgressListener> getProgressListener();

    WeakReference<RequestListener> getListenerRef();

    int getRetryCount();

    RetryPolicy getRetryPolicy();

    Context getContext();

    String getTag();

    Object getExtra();

    boolean isSameRequest(Request request);

    boolean isEnableCache();

    File getCacheDir();

    String getCacheKey();

    boolean isForceNetwork();

    boolean isIgnoreCache();

    /**
     * 请求构建器。监听由构建器强引用，直到请求结束都不会被回收
     */
    class RequestBuilder {
        /**
         * Static, so one Application serves every builder; it is set by init and is null before
         * init runs.
         */
        public static Context context;

        private String url;
        /**
         * With these defaults, an unconfigured request is a GET of type RequestType.String.
         */
        private HttpMethod method = HttpMethod.HttpGet;
        private RequestType requestType = RequestType.String;
        private RequestBodies body;
        /**
         * A HashMap, so calling addParam with an existing key replaces the earlier value; when a
         * file key is set, UploadHandler sends every entry as a text form part through
         * String.valueOf.
         */
        private final Map<String, Object> params = new HashMap<>();
        /**
         * The header maps have no setters; callers fill them through the mutable maps that the
         * getters return.
         */
        private final RequestParams headers = new RequestParams();
        private final Map<String, String> extraHeaders = new HashMap<>();
        private String tag;
        private Object extra;
        /**
         * UploadHandler attaches it only when it is non-null and exists on disk, and then fileType
         * is required.
         */
        private File file;
        /**
         * With a key the upload is multipart form data; without one, the raw file is the whole
         * body.
         */
        private String fileKey;
        /**
         * Parsed with MediaType.get when uploading, so it must be a valid media type string such
         * as image/png.
         */
        private String fileType;
        private boolean resumable;
        private String downloadName;
        private File downloadDir;
        private File cacheDir;
        private String cacheKey;
        private boolean enableCache;
        private boolean forceNetwork;
        private boolean ignoreCache;
        private int retryCount;
        private RetryPolicy retryPolicy;
        /**
         * Two separate fields: callback stores only progressListener, setListener stores only
         * listener, and each weak-reference getter wraps its own field.
         */
        private RequestListener listener;
        private ProgressListener progressListener;
        private RequestInterceptor requestInterceptor;
        /**
         * The single per-request interceptor; UploadHandler runs its interceptResponse before the
         * global interceptors and stops at the first non-Success result.
         */
        private Interceptor interceptor;
        private boolean autoStart;
        private boolean flag;
        private boolean async;
        private boolean callbackOnMainThread;
        private boolean logEnabled;
        private boolean silent;
        private boolean showProgress;
        private boolean showErrorMsg;
        private boolean withToken;

        /**
         * 保存Application并创建带公共Header和日志拦截器的OkHttpClient
         */
        public static void init(Application app, List<HeaderProvider> providers) {
            // Must run before any request that uses the static context; providers must not be
            // null, because the loop iterates it directly.
            context = app;
            for (HeaderProvider provider : providers) {
                HeaderInterceptor.addProvider(provider);
            }
            // HeaderInterceptor is added before LoggingInterceptor, and OkHttp runs application
            // interceptors in the order they were added, so the logger sees the request after the
            // headers are applied; HttpClientHolder receives the unbuilt builder.
            HttpClientHolder.init(new OkHttpClient.Builder()
                    .addInterceptor(new HeaderInterceptor())
                    .addInterceptor(new LoggingInterceptor()));
        }

        public Request build() {
            // Each call wraps this builder in a new NetworkRequest, so one builder can produce
            // several requests.
            return new NetworkRequest(this);
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public RequestBuilder requestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        public RequestBuilder body(RequestBodies body) {
            this.body = body;
            return this;
        }

        public RequestBuilder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public RequestBuilder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder extra(Object extra) {
            this.extra = extra;
            return this;
        }

        /**
         * 上传的文件，或下载保存的文件
         */
        public RequestBuilder file(File file) {
            this.file = file;
            return this;
        }

        /**
         * Sets fileKey, the form field name for the file part.
         */
        public RequestBuilder fileParamName(String fileKey) {
            this.fileKey = fileKey;
            return this;
        }

        /**
         * Sets fileType, the content type the uploaded file is declared with.
         */
        public RequestBuilder mediaType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        /**
         * 下载时已有部分文件则断点续传
         */
        public RequestBuilder resumable(boolean resumable) {
            this.resumable = resumable;
            return this;
        }

        public RequestBuilder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public RequestBuilder retryPolicy(RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        /**
         * 结果及进度回调，例如{@link cn.talrolor.lib.network.http.request.SimpleCallback}
         */
        public RequestBuilder callback(ProgressListener progressListener) {
            // One object serves as both the result listener and the progress listener;
            // ProgressRequestBody reports upload progress to it through the weak reference from
            // getProgressListener.
            this.progressListener = progressListener;
            return this;
        }

        /**
         * 替换结果回调(请求组使用)，优先于callback
         */
        public RequestBuilder setListener(RequestListener listener) {
            this.listener = listener;
            return this;
        }

        public RequestBuilder setRequestInterceptor(RequestInterceptor requestInterceptor) {
            this.requestInterceptor = requestInterceptor;
            return this;
        }

        public RequestBuilder setInterceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public RequestBuilder setDownloadDir(File downloadDir) {
            this.downloadDir = downloadDir;
            return this;
        }

        public RequestBuilder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public RequestBuilder setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        public RequestBuilder flag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public RequestBuilder async(boolean async) {
            this.async = async;
            return this;
        }

        public RequestBuilder callbackOnMainThread(boolean callbackOnMainThread) {
            this.callbackOnMainThread = callbackOnMainThread;
            return this;
        }

        public RequestBuilder logEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public RequestBuilder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public RequestBuilder setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        public RequestBuilder showErrorMsg(boolean showErrorMsg) {
            this.showErrorMsg = showErrorMsg;
            return this;
        }

        public RequestBuilder withToken(boolean withToken) {
            this.withToken = withToken;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public HttpMethod getMethod() {
            return method;
        }

        public RequestType getRequestType() {
            return requestType;
        }

        public RequestBodies getBody() {
            return body;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public RequestParams getHeaders() {
            return headers;
        }

        public Map<String, String> getExtraHeaders() {
            return extraHeaders;
        }

        public String getTag() {
            return tag;
        }

        public Object getExtra() {
            return extra;
        }

        public File getFile() {
            return file;
        }

        public String getFileKey() {
            return fileKey;
        }

        public String getFileType() {
            return fileType;
        }

        public boolean isResumable() {
            return resumable;
        }

        public String getDownloadName() {
            return downloadName;
        }

        public File getDownloadDir() {
            return downloadDir;
        }

        public File getCacheDir() {
            return cacheDir;
        }

        public String getCacheKey() {
            return cacheKey;
        }

        public boolean isEnableCache() {
            return enableCache;
        }

        public boolean isForceNetwork() {
            return forceNetwork;
        }

        public boolean isIgnoreCache() {
            return ignoreCache;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public RetryPolicy getRetryPolicy() {
            return retryPolicy;
        }

        @Nullable
        public WeakReference<RequestListener> getListenerRef() {
            // Creates a new WeakReference on each call and returns null when setListener was never
            // called; calling callback alone does not set this field.
            return listener != null ? new WeakReference<>(listener) : null;
        }

        @Nullable
        public WeakReference<ProgressListener> getProgressListener() {
            // Follows the same pattern for the progress listener; ProgressRequestBody checks for
            // both a null reference and a cleared referent before reporting.
            return progressListener != null ? new WeakReference<>(progressListener) : null;
        }

        public RequestInterceptor getRequestInterceptor() {
            return requestInterceptor;
        }

        /**
         * UploadHandler reads this through getBuilder, not through the Request interface.
         */
        public Interceptor getInterceptor() {
            return interceptor;
        }

        public boolean isAutoStart() {
            return autoStart;
        }
    }

    /**
     * {@link RequestBuilder}的另一个名字
     */
    class Builder extends RequestBuilder {
    }
}
