/*
 * Adapts an X5-capable BaseWebView to the WebViewWrapper contract. newWebView builds the view and
 * attaches two anonymous clients, and config copies a WebSetting onto the view's WebSettings. The
 * remaining overrides forward navigation, script, cache and cookie calls to the view or to the
 * global CookieManager. The webViewClient and webChromeClient fields carry page events back out to
 * the URI interceptors and JS interfaces from getUriInterceptors and getJSInterfaces, and send
 * fullscreen video and file-picking requests to getVideoContainerFactory and getFileChooser.
 * onControllerDestroy detaches the clients and destroys the view.
 */
package cn.talrolor.lib.webview.tbs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.waimai.router.annotation.RouterService;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.system.IntentUtils;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.webview.component.video.VideoListener;
import cn.talrolor.lib.webview.component.intercept.UriInterceptor;
import cn.talrolor.lib.webview.component.jsinterface.JsInterface;
import cn.talrolor.lib.webview.component.jsinterface.ScriptCallback;
import cn.talrolor.lib.webview.component.model.CacheModel;
import cn.talrolor.lib.webview.component.model.LayoutMode;
import cn.talrolor.lib.webview.component.model.WebSetting;
import cn.talrolor.lib.webview.component.model.ZoomLevel;
import cn.talrolor.lib.webview.component.webview.AbstractWebView;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;
import cn.talrolor.lib.webview.component.filechooser.FileChooserCallback;

/**
 * Registered with the router as a WebViewWrapper implementation under the key WEBVIEW_TBS, so callers
 * that resolve that key get this class. Every method except newWebView dereferences webView, so
 * newWebView must run first.
 */
@RouterService(interfaces = WebViewWrapper.class, key = "WEBVIEW_TBS")
public class TbsWebViewComponent extends AbstractWebView {

    /**
     * The one view this component drives; it is built on the first newWebView call and reused on
     * later calls, so a second call returns the same instance with its clients still attached.
     */
    private BaseWebView webView;
    /**
     * Context from the most recent newWebView call; config reads its ApplicationInfo flags, and
     * shouldOverrideUrlLoading starts tel: intents through it.
     */
    private Context context;
    /**
     * Adapter handed to the crash-report library's JavaScript monitor on each progress change; it
     * stays null until newWebView runs, which is why onProgressChanged checks it.
     */
    private TbsWebViewAdapter crashReport;

    /**
     * Stores context on every call but builds the view only on the first; the crash adapter is
     * rebuilt on every call around the same view.
     */
    @Override
    public View newWebView(Context context) {
        Logger.logInfo(LogModule.WEBVIEW, "Create WebView TBS");
        this.context = context;
        if (webView == null) {
            webView = new BaseWebView(context);
            // Both clients are field initializers, so they already exist here; they read webView
            // through the outer instance when events arrive, not when they are created.
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            webView.setVerticalFadingEdgeEnabled(false);
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // A null extension means the X5 core did not load and the view runs on the system
            // WebView; the only effect here is which line gets logged.
            if (webView.getX5WebViewExtension() != null) {
                Logger.logInfo(LogModule.WEBVIEW, "Load WebView TBS success");
            } else {
                Logger.logWarn(LogModule.WEBVIEW, "Load WebView System success");
            }
        }
        crashReport = new TbsWebViewAdapter(webView);
        return webView;
    }

    @Override
    public void onControllerDestroy() {
        // Teardown runs after the base class's own teardown. Detaching both clients first stops
        // the about:blank load below from sending page events to interceptors that are going away;
        // then the window is closed, child views are removed, memory is freed and the view is
        // destroyed.
        super.onControllerDestroy();
        if (webView != null) {
            try {
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                webView.loadUrl("about:blank");
                webChromeClient.onCloseWindow(webView);
                webView.removeAllViews();
                webView.freeMemory();
                webView.destroy();
            } catch (Exception e) {
                // Any exception during teardown is printed and swallowed, so the caller's destroy
                // path continues.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void config(WebSetting setting) {
        // Must run after newWebView, since webView and context are dereferenced below. Some values
        // are fixed whatever the setting says: JavaScript and DOM storage are on, zoom support and
        // app cache are off, and the view block at the end turns off scroll bars, fading edges and
        // over-scroll.
        super.config(setting);

        WebSettings settings = webView.getSettings();
        // Remote debugging only in debuggable builds (the same flag DevToolsExtension checks).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Called on the class rather than on this instance, so the flag is not scoped to this
            // one view.
            BaseWebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setLoadsImagesAutomatically(setting.isLoadsImagesAutomatically()); // 是否自动加载图片
        settings.setBlockNetworkImage(setting.isBlockNetworkImage()); //是否禁止加载网络图片
        settings.setJavaScriptEnabled(true);//设置运行JS脚本
        settings.setAllowFileAccess(setting.isAllowFileAccess()); //是否可以访问本地文件

        settings.setUseWideViewPort(setting.isUseWideViewPort()); //将图片调整到适合webView的大小

        settings.setSupportZoom(false); //不支持缩放
        webView.setInitialScale(setting.getInitialScale()); // 初始化缩放比例

        settings.setLoadWithOverviewMode(setting.isLoadWithOverviewMode()); // 是否以概览模式加载页面

        // A null zoom level leaves the core's default zoom unchanged.
        setDefaultZoom(settings, setting);
        settings.setBuiltInZoomControls(setting.isBuiltInZoomControls()); // 控制缩放控件的显示
        settings.setPluginState(setting.isPluginEnabled() ? WebSettings.PluginState.ON : WebSettings.PluginState.OFF);
        settings.setJavaScriptCanOpenWindowsAutomatically(setting.isJavaScriptCanOpenWindowsAutomatically());

        settings.setAppCacheEnabled(false);  // 关闭应用缓存
        settings.setDatabaseEnabled(setting.isDatabaseEnabled()); // 是否启用数据库
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(false);

        // Each helper maps the library's own enum onto a WebSettings constant and does nothing
        // when the setting returns null.
        setCacheModel(settings, setting);
        setLayoutAlgorithm(settings, setting);
        // The download listener is installed even when the setting has no video listener;
        // downloads are then dropped without any callback.
        setDownloadListener(setting.getVideoListener());

        String userAgent = setting.getUserAgent();
        // A non-empty agent is appended to the current one after a space: a base of "Mozilla/5.0
        // ..." plus "Demo/1.0" becomes "Mozilla/5.0 ... Demo/1.0". An empty or null agent leaves
        // the default in place.
        if (StringUtils.isNotEmpty(userAgent)) {
            webView.getSettings().setUserAgent(String.format("%s %s", getUserAgent(), userAgent));
        }

        // 水平滚动条是否覆盖视图
        webView.setHorizontalScrollbarOverlay(setting.isHorizontalScrollbarOverlay());
        webView.setVerticalScrollBarEnabled(false);

        // Scroll-bar fading is set through the X5 extension, so on the system fallback this
        // setting has no effect.
        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setScrollBarFadingEnabled(setting.isScrollBarFadingEnabled()); // 是否闲置时隐藏滚动条
        }
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 禁止WebView长按显示剪切板,避免在WebView中显示长按系统菜单
                return true;
            }
        });

        // setMixedContentMode exists only from Lollipop on, so older devices keep the core's
        // default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 2: 兼容模式，仅允许图片、音视频等被动混合内容，不加载 HTTP 脚本
            settings.setMixedContentMode(2);
        }

        // These calls come after the setting-driven ones and override them; for example, a true
        // horizontalScrollbarOverlay in the WebSetting still ends up false.
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setScrollContainer(false);
    }

    /**
     * Maps ZoomLevel onto WebSettings.ZoomDensity; a null level, or any level without a case here,
     * leaves the density as it was.
     */
    private void setDefaultZoom(WebSettings settings, WebSetting setting) {
        ZoomLevel zoomLevel = setting.getDefaultZoom();
        if (zoomLevel != null) {
            switch (zoomLevel) {
                case FAR:
                    settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                    break;
                case CLOSE:
                    settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                    break;
                case MEDIUM:
                    settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                    break;
            }
        }
    }

    /**
     * LOAD_NORMAL and LOAD_DEFAULT both map to LOAD_DEFAULT. Only LOAD_NO_CACHE has side effects:
     * on every config call it clears the cache including disk files, form data and history before
     * switching mode, so canGoBack is false right afterwards.
     */
    private void setCacheModel(WebSettings settings, WebSetting setting) {
        CacheModel cacheModel = setting.getCacheModel();
        if (cacheModel != null) {
            switch (cacheModel) {
                case LOAD_NORMAL:
                case LOAD_DEFAULT:
                    // 默认的缓存使用模式(根据 cache-control 决定是否从网络上取数据，已过期结点做合适处理)
                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    break;
                case LOAD_NO_CACHE:
                    // 不使用缓存，只从网络获取数据
                    clearCache();
                    clearFormData();
                    clearHistory();
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    break;
                case LOAD_CACHE_ONLY:
                    settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    break;
                case LOAD_CACHE_ELSE_NETWORK:
                    // (智能加载)当缓存可用时，默认使用缓存，不能使用时使用网络
                    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    break;
            }
        }
    }

    /**
     * Maps LayoutMode onto the matching WebSettings.LayoutAlgorithm; a null mode leaves the core's
     * algorithm in place.
     */
    private void setLayoutAlgorithm(WebSettings settings, WebSetting setting) {
        LayoutMode layoutMode = setting.getLayoutAlgorithm();
        if (layoutMode != null) {
            switch (layoutMode) {
                case NORMAL:
                    // 适应content大小
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    break;
                case SINGLE_COLUMN:
                    // 适应屏幕大小
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    break;
                case NARROW_COLUMNS:
                    // 尽少使用scollbars
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    break;
            }
        }
    }

    /**
     * Forwards all five download arguments unchanged to the listener; the parameter is final so
     * the anonymous class can capture it.
     */
    private void setDownloadListener(final VideoListener listener) {
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                if (listener != null) {
                    listener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
                }
            }
        });
    }

    @Override
    public String getUserAgent() {
        // Reads the live string, so after config has appended a custom agent this returns the
        // combined value.
        return webView.getSettings().getUserAgentString();
    }

    @Override
    public void addJSInterface(String name, JsInterface jsinterface) {
        // super keeps the interface in the map that the page-event loops iterate, and
        // addJavascriptInterface exposes it to page script under name. Registering only one side
        // would leave script access and lifecycle callbacks out of step.
        super.addJSInterface(name, jsinterface);
        this.webView.addJavascriptInterface(jsinterface, name);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void clearCache() {
        // true also removes cached files on disk, not only the in-memory cache.
        webView.clearCache(true);
    }

    @Override
    public void clearFormData() {
        webView.clearFormData();
    }

    @Override
    public void executeScript(String script, ScriptCallback callback) {
        // The result arrives asynchronously through the ValueCallback and is passed on to
        // callback. With a null callback the script still runs and its result is dropped. If
        // submitting the script throws, the exception is printed and callback is never invoked.
        try {
            webView.evaluateJavascript(script, new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String value) {
                    onResult(value);
                }

                /**
                 * @param value 值就是调用 js 中有返回值的方法所返回的数据，当 js 调用中方法无返回值时，即为 "null"
                 */
                public void onResult(String value) {
                    if (callback != null) {
                        callback.onResult(value);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Context getContext() {
        // Returns the view's own context, which can differ from the context field if newWebView
        // was later called again with another context.
        return this.webView.getContext();
    }

    @Override
    public float getScale() {
        return this.webView.getScale();
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void loadContentData(String data, String mimeType, String encoding) {
        // Base URL and history URL are both null, so relative references inside data have no site
        // to resolve against.
        webView.loadDataWithBaseURL(null, data, mimeType, encoding, null);
    }

    @Override
    public void loadUrl(String url) {
        this.webView.loadUrl(url);
    }

    @Override
    public void reload() {
        this.webView.reload();
    }

    @Override
    public void stopLoading() {
        this.webView.stopLoading();
    }

    @Override
    public void setScrollIndicator(int indicator) {
        // setScrollIndicators exists only from API 23; on older devices the call is skipped and
        // nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setScrollIndicators(indicator);
        }
    }


    @Override
    public void removeSessionCookie() {
        // CookieManager is a process-wide singleton, so this and the other cookie methods affect
        // every web view in the process, not only this one.
        CookieManager.getInstance().removeSessionCookie();
    }

    @Override
    public void removeAllCookie() {
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void setCookie(String name, String value) {
        // Scopes the cookie to the URL held by the current setting.
        setCookie(getSetting().getUrl(), name, value);
    }

    @Override
    public void setCookie(String url, String name, String value) {
        // Name "sid" and value "42" become "sid=42; ". No domain, path or expiry is added, so the
        // cookie is scoped by url alone and lasts for the session.
        String cookie = StringUtils.concat(name, "=", value, "; ");
        CookieManager.getInstance().setCookie(url, cookie);
    }

    @Override
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public String getWebViewProperty(String propertyName) {
        return null;
    }

    /**
     * Fans each page event out to the interceptors first and the JS interfaces second, so
     * interceptors see a page start, finish or error before the script bridges do.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);

            Uri uri = Uri.parse(url);
            for (UriInterceptor interceptor : getUriInterceptors()) {
                interceptor.onPageStarted(TbsWebViewComponent.this, uri);
            }
            for (JsInterface jsInterface : getJSInterfaces().values()) {
                jsInterface.onPageStarted(TbsWebViewComponent.this, uri);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checks run in a fixed order. An empty URL loads normally. A tap on a link or linked
            // image opens externally and cancels the load. tel: starts a view intent. For http(s),
            // the first interceptor that returns true claims the URL and later ones are not asked.
            // Any other scheme returns false and is left to the view.
            if (StringUtils.isEmpty(url)) {
                return false;
            }

            // The hit test reflects the element the user touched, so a tapped tel: link is taken
            // by this branch and sent to IntentUtils.openUrl before the tel: check below is
            // reached.
            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            if (hitTestResult != null) {
                // 7、8 为点击带链接的元素（链接、带链接的图片）
                int type = hitTestResult.getType();
                if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    IntentUtils.openUrl(AppContext.getApplication(), url, true);
                    return true;
                }
            }

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Returning true right after this keeps the view from trying to load the tel: URL
                // itself.
                context.startActivity(intent);
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                Uri uri = Uri.parse(url);
                for (UriInterceptor interceptor : getUriInterceptors()) {
                    if (interceptor.shouldOverrideUrlLoading(TbsWebViewComponent.this, uri)) { // 拦截url后，为true，不会加载url里的网页内容
                        return true;
                    }
                }
                return false;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Uri uri = Uri.parse(url);
            for (UriInterceptor interceptor : getUriInterceptors()) {
                interceptor.onPageFinished(TbsWebViewComponent.this, uri);
            }
            for (JsInterface jsInterface : getJSInterfaces().values()) {
                jsInterface.onPageFinished(TbsWebViewComponent.this, uri);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Logs on every API level, but from M onward it returns before notifying listeners,
            // because the request-based overload handles those devices; this keeps one failure
            // from being reported twice.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.logWarn(LogModule.WEBVIEW, "url: [%s], requestUrl: [%s], errorCode: [%s], errorMsg: [%s]",
                    webView.getUrl(), failingUrl, errorCode, description);

            // android 6.0以上的异常提示到onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerror)方法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

            Uri uri = Uri.parse(failingUrl);
            for (UriInterceptor interceptor : getUriInterceptors()) {
                interceptor.onPageError(TbsWebViewComponent.this, uri);
            }
            for (JsInterface jsInterface : getJSInterfaces().values()) {
                jsInterface.onPageError(TbsWebViewComponent.this, uri);
            }

        }

        /**
         * Android 6.0以上错误处理. 6.0之前的使用 WebView#onReceivedError(WebView, int, String, String)
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerror) {
            // Only main-frame failures reach listeners; a failed image or script inside the page
            // is logged and nothing else.
            super.onReceivedError(view, request, rerror);
            Logger.logWarn(LogModule.WEBVIEW, "url: [%s], requestUrl: [%s], errorCode: [%s], errorMsg: [%s]",
                    webView.getUrl(), request.getUrl(), rerror.getErrorCode(), rerror.getDescription());
            // 仅拦截加载主页主框架的错误
            if (request.isForMainFrame()) {
                Uri uri = request.getUrl();
                for (UriInterceptor interceptor : getUriInterceptors()) {
                    interceptor.onPageError(TbsWebViewComponent.this, uri);
                }
                for (JsInterface jsInterface : getJSInterfaces().values()) {
                    jsInterface.onPageError(TbsWebViewComponent.this, uri);
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP status failures such as a 404 are only logged; interceptors and JS interfaces
            // get no onPageError for them.
            super.onReceivedHttpError(view, request, errorResponse);
            Logger.logWarn(LogModule.WEBVIEW, "url: [%s], requestUrl: [%s], reason: [%s], statusCode: [%s]",
                    view.getUrl(), request.getUrl(), errorResponse.getReasonPhrase(), errorResponse.getStatusCode());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The failure is logged, but interceptors and JS interfaces get no error callback for
            // it.
            Logger.logWarn(LogModule.WEBVIEW, "url: [%s], primaryError: [%s], sslError: [%s]",
                    view.getUrl(), error.getPrimaryError(), error);
            // 证书校验失败时拒绝加载
            handler.cancel();
        }

    };

    /**
     * Keeps the fullscreen video view and its callback between onShowCustomView and
     * onHideCustomView; these two fields are the only state its methods share.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        private View customView;
        private IX5WebChromeClient.CustomViewCallback customViewCallback;

        // 播放网络视频时全屏会被调用的方法
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // The web view is hidden, not removed. If there is no factory or no container, the
            // view is still hidden and the video view is added nowhere.
            webView.setVisibility(View.INVISIBLE);
            if (getVideoContainerFactory() != null) {
                ViewGroup viewGroup = getVideoContainerFactory().getContainer();
                if (viewGroup != null) {
                    viewGroup.addView(view);
                }
            }

            // Stored even when no container took the view, so onHideCustomView can still make the
            // web view visible again.
            customView = view;
            customViewCallback = callback;
        }

        // 视频播放退出全屏会被调用的
        @Override
        public void onHideCustomView() {
            // The core is told the custom view is gone before the callback is cleared, so a second
            // hide does not signal it twice.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            if (customView != null) {
                // Visibility comes back only if a custom view was recorded. For removal the
                // container is fetched again from the factory rather than remembered from the show
                // call.
                webView.setVisibility(View.VISIBLE);

                if (getVideoContainerFactory() != null) {
                    ViewGroup viewGroup = getVideoContainerFactory().getContainer();
                    if (viewGroup != null) {
                        viewGroup.removeView(customView);
                    }
                }
                customView = null;
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Titles go only to interceptors; JS interfaces are not told.
            for (UriInterceptor interceptor : getUriInterceptors()) {
                interceptor.onReceivedTitle(TbsWebViewComponent.this, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Progress runs from 0 to 100 and goes only to interceptors. The crash monitor is
            // attached again on every progress update once the adapter exists.
            for (UriInterceptor interceptor : getUriInterceptors()) {
                interceptor.onProgressChanged(TbsWebViewComponent.this, newProgress);
            }

            if (crashReport != null) {
                CrashReport.setJavascriptMonitor(crashReport, true); // 给WebView加上crash监听事件
            }
        }

        @Keep
        public void openFileChooser(final ValueCallback<Uri> uploadMessage) {
            // Not an override. @Keep stops shrinking tools from removing it, since nothing in this
            // code calls it directly. Without a file chooser, uploadMessage is never answered.
            if (getFileChooser() != null) {
                getFileChooser().openFileChooser(new FileChooserCallback<Uri>() {
                    @Override
                    public void onFileChosen(Uri source) {
                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(source);
                        }
                    }
                });
            }
        }

        @Keep
        public void openFileChooser(final ValueCallback<Uri> uploadMessage, String acceptType) {
            if (getFileChooser() != null) {
                getFileChooser().openFileChooser(new FileChooserCallback<Uri>() {
                    @Override
                    public void onFileChosen(Uri source) {
                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(source);
                        }
                    }
                }, acceptType);
            }
        }

        @Override
        @Keep
        public void openFileChooser(final ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            // Also passes capture to the file chooser; the result is forwarded only when
            // uploadFile is non-null.
            if (getFileChooser() != null) {
                getFileChooser().openFileChooser(new FileChooserCallback<Uri>() {
                    @Override
                    public void onFileChosen(Uri source) {
                        if (uploadFile != null) {
                            uploadFile.onReceiveValue(source);
                        }
                    }
                }, acceptType, capture);
            }
        }

        @Override
        @Keep
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> uploadFile,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Without a file chooser, uploadFile is never called and false tells the WebView the
            // request was not taken.
            if (getFileChooser() != null) {
                // The picked files arrive as a Uri array and are passed on unchanged; with a null
                // uploadFile they are dropped.
                getFileChooser().onShowFileChooser(new FileChooserCallback<Uri[]>() {
                    @Override
                    public void onFileChosen(Uri[] source) {
                        if (uploadFile != null) {
                            uploadFile.onReceiveValue(source);
                        }
                    }
                });
            }
            return getFileChooser() != null;
        }

    };

}
