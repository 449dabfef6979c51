/*
 * Drives the native progress indicator for the web view from two sources: page lifecycle callbacks
 * and explicit show and close calls from JavaScript. The feActionLoading flag links them. Once the
 * page asks for the loader, a finished page load no longer hides it; only close or a page error
 * does.
 */
package cn.talrolor.lib.webview.core.jsinterface.loading;

import android.net.Uri;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;
import cn.talrolor.lib.webview.core.bridge.LoadingCloseBridge;

@Keep
public class LoadingJSInterface extends SimpleJSInterface {

    /**
     * True between a JavaScript show and the next close or page error; onPageStarted does not
     * reset it.
     */
    private boolean feActionLoading = false;

    @JavascriptInterface
    public void show() {
        Logger.logInfo(LogModule.WEBVIEW, "show");
        execute(new Runnable() {
            @Override
            public void run() {
                feActionLoading = true;
                showLoading();
            }
        });
    }

    @JavascriptInterface
    public void close() {
        Logger.logInfo(LogModule.WEBVIEW, "close");
        execute(new Runnable() {
            @Override
            public void run() {
                feActionLoading = false;
                dismissLoading();
            }
        });
    }


    private void showLoading() {
        getController().showProgress();
    }

    private void dismissLoading() {
        getController().hideProgress();
    }

    @Override
    public void onPageStarted(WebViewWrapper webView, Uri uri) {
        super.onPageStarted(webView, uri);
        // The loader is shown on every page start, whatever the flag holds.
        showLoading();
    }

    @Override
    public void onPageFinished(WebViewWrapper webView, Uri uri) {
        super.onPageFinished(webView, uri);
        // When the page took control with show, the loader is left for the page to close.
        if (!feActionLoading) {
            LoadingCloseBridge loadingCloseBridge = findJSMethod(LoadingCloseBridge.class);
            if (loadingCloseBridge != null) {
                // The page may keep the loading view: it is closed unless lib.appLoading.canClose()
                // answers false.
                loadingCloseBridge.confirmClose(new LoadingCloseBridge.CloseCallback() {
                    @Override
                    public void onClose() {
                        dismissLoading();
                    }
                });
            } else {
                // Without the bridge the loader is hidden right away.
                dismissLoading();
            }
        }
    }

    @Override
    public void onPageError(WebViewWrapper webView, Uri uri) {
        super.onPageError(webView, uri);
        // An error also clears the page's hold, so the next finished load hides the loader again.
        feActionLoading = false;
        dismissLoading();
    }
}
