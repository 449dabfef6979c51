/*
 * Implements UriInterceptor purely to log page and controller events to the WEBVIEW log module. It
 * logs title, progress, page start, URL loading, finish, errors and controller creation. The
 * start, stop and release hooks do nothing, shouldOverrideUrlLoading returns false and rewriteUri
 * returns null.
 */
package cn.talrolor.lib.webview.core.hook;

import android.net.Uri;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.intercept.UriInterceptor;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;
import cn.talrolor.lib.widget.navigationbar.style.NavigationStyle;

/**
 * Logs WebView and controller callbacks.
 */
public class WebViewLogger implements UriInterceptor {

    @Override
    public void onReceivedTitle(WebViewWrapper webView, String title) {
        // Called with the page title once the page has received it.
        Logger.logInfo(LogModule.WEBVIEW, "title: [%s]", title);
    }

    @Override
    public void onProgressChanged(WebViewWrapper webView, int newProgress) {
        // Progress is reported many times per load, so it goes to the debug level rather than
        // info.
        Logger.logDebug(LogModule.WEBVIEW, "newProgress: [%s]", newProgress);
    }

    @Override
    public void onPageStarted(WebViewWrapper webView, Uri uri) {
        Logger.logInfo(LogModule.WEBVIEW, "uri: [%s]", uri);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebViewWrapper webView, Uri uri) {
        Logger.logInfo(LogModule.WEBVIEW, "uri: [%s]", uri);
        // Returns false for every URI after logging it.
        return false;
    }

    @Override
    public void onPageFinished(WebViewWrapper webView, Uri uri) {
        Logger.logInfo(LogModule.WEBVIEW, "uri: [%s]", uri);
    }

    @Override
    public void onPageError(WebViewWrapper webView, Uri uri) {
        // Page errors are logged at warn level so they stand apart from the info entries.
        Logger.logWarn(LogModule.WEBVIEW, "uri: [%s]", uri);
    }

    @Override
    public void onControllerCreate(WebViewComponent controller, Uri uri, long eventId) {
        Logger.logInfo(LogModule.WEBVIEW, "uri: [%s], eventId: [%s]", uri, eventId);
    }

    @Override
    public void onControllerStart(WebViewComponent controller) {

    }

    @Override
    public void onControllerStop(WebViewComponent controller) {

    }

    @Override
    public void release() {

    }

    @Override
    public Uri rewriteUri(Uri uri, NavigationStyle style) {
        // Returns null for every URI; no rewritten address is produced.
        return null;
    }


}
