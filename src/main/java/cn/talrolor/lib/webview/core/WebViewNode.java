package cn.talrolor.lib.webview.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.header.RequestHeaders;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.system.IntentUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.component.WebViewHelper;
import cn.talrolor.lib.webview.component.model.WebSetting;
import cn.talrolor.lib.webview.component.model.ZoomLevel;
import cn.talrolor.lib.webview.component.urlcheck.UrlOverrider;
import cn.talrolor.lib.webview.component.video.VideoListener;
import cn.talrolor.lib.webview.core.activity.AbstractWebViewActivity;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import cn.talrolor.lib.webview.core.bridge.EventBusBridge;
import cn.talrolor.lib.webview.core.bridge.LoadingCloseBridge;
import cn.talrolor.lib.webview.core.bridge.NavbarBridge;
import cn.talrolor.lib.webview.core.bridge.PageBridge;
import cn.talrolor.lib.webview.core.hook.LoadTimeoutInterceptor;
import cn.talrolor.lib.webview.core.hook.NewPageInterceptor;
import cn.talrolor.lib.webview.core.hook.PageBridgeInterceptor;
import cn.talrolor.lib.webview.core.hook.StyleUriInterceptor;
import cn.talrolor.lib.webview.core.hook.WebViewLogger;
import cn.talrolor.lib.webview.core.jsinterface.approuter.AppRouterJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.auth.AuthJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.debug.DebugJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.event.EventJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.loading.LoadingJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarBackButtonJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarRightButtonJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.navbar.NavbarTitleJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.page.PageJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.statusbar.StatusbarJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.system.AppSystemJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.toast.ToastJSInterface;
import cn.talrolor.lib.webview.core.jsinterface.videoplayer.VideoPlayerJSInterface;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * Registered as an AppLifecycle service, so the router creates it through the public no-arg
 * constructor and delivers onCreate.
 */
@RouterService(interfaces = AppLifecycle.class)
public class WebViewNode extends AppLifecycleAdapter {

    public WebViewNode() {

    }

    @Override
    public void onCreate(Application application, String sProcessName, boolean isMainProcess) {
        super.onCreate(application, sProcessName, isMainProcess);
        // Setup runs only in the main process. Other processes get no WebView settings, plug-ins
        // or navigation provider.
        if (!isMainProcess) {
            return;
        }
        Logger.logInfo(LogModule.WEBVIEW, "WebViewNode begin initialization");
        long start = System.currentTimeMillis();

        // Configure the base settings of WebView, getting cookies and other information at this time
        configWebView();

        // Register WebView-related plug-ins
        registerComponents();

        // Configure navigation bar related logic
        WebComponentRegistry.setNavigationProvider(new NavbarProvider());
        long end = System.currentTimeMillis();
        // The elapsed milliseconds are passed as a string because the format uses %s.
        Logger.logInfo(LogModule.WEBVIEW, "WebViewNode complete initialization, it takes [%s] MS", String.valueOf(end - start));
    }

    private void configWebView() {
        WebSetting.Builder builder = new WebSetting.Builder();
        // This handler is given as the video listener. Its onDownloadStart opens each URL outside the
        // WebView.
        DownloadHandler downloadHandler = new DownloadHandler();
        builder.setUserAgent(DomainManager.getUserAgent())
                .setCookieDomain(DomainManager.getCookieDomain())
                .setVideoListener(downloadHandler);

        // Pass the request headers to the WebView as cookies
        setCookies(builder);

        // Zoom ratio
        setDefaultZoom(builder);

        // Important: this will be the loading interface of the global webview
        WebComponentRegistry.init(builder.build(), new WebViewNavigator());
    }

    private void registerComponents() {
        // Register Component
        WebComponentRegistry.addComponentPlugin(WebViewLogger.class);
        // Applies the wv_style parameter to the navigation bar
        WebComponentRegistry.addComponentPlugin(StyleUriInterceptor.class);
        // Important: this is to solve relationship communication between the Web page and the native
        // Must respect this interceptor
        WebComponentRegistry.addComponentPlugin(PageBridgeInterceptor.class);
        // Loading timeout solution plugin
        WebComponentRegistry.addComponentPlugin(LoadTimeoutInterceptor.class);
        // Links carrying wv_new_page=1 open in a new web screen
        WebComponentRegistry.addComponentPlugin(NewPageInterceptor.class);

        // Register JS interface
        // Navigation bar JS interface
        WebComponentRegistry.addJsInterface("navbar", NavbarJSInterface.class);
        WebComponentRegistry.addJsInterface("navbar_title", NavbarTitleJSInterface.class);
        WebComponentRegistry.addJsInterface("navbar_back_button", NavbarBackButtonJSInterface.class);
        WebComponentRegistry.addJsInterface("navbar_right_button", NavbarRightButtonJSInterface.class);

        // Page JS interface
        WebComponentRegistry.addJsInterface("page", PageJSInterface.class); // 页面JS interface
        WebComponentRegistry.addJsInterface("appStatusbar", StatusbarJSInterface.class); // 状态栏 JS interface

        // System JS interface
        WebComponentRegistry.addJsInterface("appSystem", AppSystemJSInterface.class); // 系统JsInterface

        // Event JS interface
        WebComponentRegistry.addJsInterface("eventBus", EventJSInterface.class); // Event JS interface

        // Toast JS interface
        WebComponentRegistry.addJsInterface("toast", ToastJSInterface.class);
        // Login management JS interface
        WebComponentRegistry.addJsInterface("auth", AuthJSInterface.class);

        // Video player
        WebComponentRegistry.addJsInterface("appVideoPlayer", VideoPlayerJSInterface.class);

        // debug JS API
        WebComponentRegistry.addJsInterface("appDebug", DebugJSInterface.class);

        // loading JS API
        WebComponentRegistry.addJsInterface("appLoading", LoadingJSInterface.class);

        // native route JS API
        WebComponentRegistry.addJsInterface("appRouter", AppRouterJSInterface.class);

        // Register WebView Plugin
        WebComponentRegistry.addWebViewPlugin(NavbarBridge.class);
        WebComponentRegistry.addWebViewPlugin(EventBusBridge.class);
        // Important: this is to solve relationship communication between the Web page and the native
        // Must respect this interceptor
        WebComponentRegistry.addWebViewPlugin(PageBridge.class);
        WebComponentRegistry.addWebViewPlugin(LoadingCloseBridge.class);
    }

    /**
     * Every request header becomes a cookie with the same name and value. Headers are read once,
     * when onCreate runs.
     */
    private void setCookies(WebSetting.Builder builder) {
        // The first parameter is the Key; the second parameter is the Value
        RequestHeaders.getHeaders(AppContext.getApplication())
                .forEach((key, value) -> builder.addCookie(key, value));
    }

    /**
     * Maps screen density to zoom: 240 dpi gives FAR, 160 gives MEDIUM, 120 gives CLOSE, XHIGH and
     * TV give FAR, and every other value gives MEDIUM.
     */
    private void setDefaultZoom(WebSetting.Builder builder) {
        DisplayMetrics dm = new DisplayMetrics();
        Activity topActivity = ActivityStack.getInstance().getTop();
        // With no top activity, dm is never filled and densityDpi stays 0, which falls through to
        // MEDIUM.
        if(topActivity != null)
            topActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;
        if(density == DisplayMetrics.DENSITY_HIGH)
            builder.setZoom(ZoomLevel.FAR);
        else if(density == DisplayMetrics.DENSITY_MEDIUM)
            builder.setZoom(ZoomLevel.MEDIUM);
        else if(density == DisplayMetrics.DENSITY_LOW)
            builder.setZoom(ZoomLevel.CLOSE);
        else if(density == DisplayMetrics.DENSITY_XHIGH)
            builder.setZoom(ZoomLevel.FAR);
        else if(density == DisplayMetrics.DENSITY_TV)
            builder.setZoom(ZoomLevel.FAR);
        else
            builder.setZoom(ZoomLevel.MEDIUM);
    }

    /**
     * WebView Helper
     */
    private static class WebViewNavigator implements WebViewHelper {
        /**
         * Starts DefaultWebViewActivity from the top activity of the stack; with none on top, from
         * the passed context as a new task. The URL goes in the "url" extra.
         */
        @Override
        public void openUrl(Context context, String url) {
            Activity activity = ActivityStack.getInstance().getTop();
            Context starter = activity != null ? activity : context;
            Intent intent = new Intent(starter, DefaultWebViewActivity.class);
            intent.putExtra("url", url);
            if(!(starter instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            starter.startActivity(intent);
            // Any URL that contains "login" anywhere clears the stored token, login and user id.
            // The transition call must directly follow startActivity, or Android ignores the
            // animation.
            if (url.contains("login")) {
                AuthStore.setAuthToken("");
                AuthStore.setLogin("");
                AuthStore.setUserId("");
                if (activity != null)
                    activity.overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
            }
        }

        /**
         * The type and id tags travel in the extras of the same names. Starting from a
         * non-Activity context, such as the Application, requires FLAG_ACTIVITY_NEW_TASK.
         */
        @Override
        public void openUrlWithTitle(Context context, String url, String type, String id) {
            Intent intent = new Intent(context, DefaultWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("type", type);
            intent.putExtra("id", id);
            if(!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /**
         * Only AbstractWebViewActivity subclasses count; for any other activity getSource returns
         * null.
         */
        @Override
        public boolean isSupported(Activity activity) {
            if (activity instanceof AbstractWebViewActivity) {
                return true;
            }
            return false;
        }

        @Override
        public String getSource(Activity activity) {
            if (activity instanceof AbstractWebViewActivity) {
                return ((AbstractWebViewActivity)activity).getCurrentUrl();
            }
            return null;
        }

        /**
         * Sends the user to the H5 login page unless the top activity already shows a login URL.
         * The auth token is cleared on every path.
         */
        @Override
        public void gotoLoginPage(String type, String id) {
            Activity activity = ActivityStack.getInstance().getTop();
            // Make sure it is the current page
            if (activity == null
                    || !WebComponentRegistry.getHelper().isSupported(activity)) {
                Logger.logInfo(LogModule.NETWORK, "Goto login page");
                // All activities are finished first, so the login page opens from the Application
                // context; openUrlWithTitle adds FLAG_ACTIVITY_NEW_TASK for that case.
                ActivityStack.getInstance().finishAll();
                WebComponentRegistry.getHelper().openUrlWithTitle(AppContext.getApplication(), DomainManager.getH5LoginUrl(), type, id);
            } else {
                String url = WebComponentRegistry.getHelper().getSource(activity);

                // A null source URL is treated as not the login page, so the login page is opened.
                if (url != null && DomainManager.isLoginUrl(url)) {
                    Logger.logWarn(LogModule.NETWORK, "Currently is the login page");
                } else {
                    Logger.logInfo(LogModule.NETWORK, "Goto login page");
                    ActivityStack.getInstance().finishAll();
                    WebComponentRegistry.getHelper().openUrlWithTitle(AppContext.getApplication(), DomainManager.getH5LoginUrl(), type, id);
                }
            }
            // Runs whether or not the login page was opened.
            AuthStore.setAuthToken("");
        }
    }

    /**
     * JS interceptor, blocks JS from hosts other than the H5 domain
     */
    private static class JsInterceptor implements UrlOverrider {

        /**
         * Returns false only when the source has a host that differs from the H5 domain. The
         * comparison is exact and case-sensitive, so subdomains differ. A null URL or a URL
         * without a host gives true.
         */
        @Override
        public boolean shouldInterceptUrl(Uri sourceURL, String js) {
            if (sourceURL != null) {
                String host = sourceURL.getHost();
                String h5Host = DomainManager.getH5Domain();
                if (host != null && !host.equals(h5Host)) {
                    Logger.logWarn(LogModule.WEBVIEW, "JS was intercepted, sourceURL: [%s], js: [%s]", sourceURL, js);
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Opens download links outside the WebView
     */
    private static class DownloadHandler implements VideoListener {

        /**
         * Every URL, apk or not, is handed to IntentUtils.openUrl with the application context.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Logger.logInfo(LogModule.WEBVIEW, "Download url: [%s], mimetype: [%s], contentLength: [%s]", url, mimetype, contentLength);
            if (url.endsWith(".apk")) {
                IntentUtils.openUrl(AppContext.getApplication(), url, true);
            } else {
                IntentUtils.openUrl(AppContext.getApplication(), url, true);
            }
        }
    }
}
