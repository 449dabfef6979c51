package cn.talrolor.lib.webview.core.hook;

import android.net.Uri;

import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.intercept.BaseUriInterceptor;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;
import cn.talrolor.lib.webview.core.bridge.PageBridge;

/**
 * Page sub-related callback logic
 */
public class PageBridgeInterceptor extends BaseUriInterceptor {

    /**
     * Looked up when the first page finishes loading and then kept. Until then it is null, so
     * onControllerStart sends no notification.
     */
    private PageBridge pageBridge;

    @Override
    public void onPageFinished(WebViewWrapper view, Uri sourceURL) {
        super.onPageFinished(view, sourceURL);
        if (pageBridge == null) {
            pageBridge = findJsMethod(view, PageBridge.class);
        }
    }

    @Override
    public void onControllerStart(WebViewComponent webViewComponent) {
        super.onControllerStart(webViewComponent);
        if (pageBridge != null) {
            pageBridge.notifyPageWillAppear();
        }
    }
}
