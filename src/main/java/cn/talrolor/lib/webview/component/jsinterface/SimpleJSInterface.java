package cn.talrolor.lib.webview.component.jsinterface;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.controller.BaseJsMethod;
import cn.talrolor.lib.webview.component.controller.ControllerListener;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the page objects: the controller and web view held weakly by BaseJsMethod, no-op page
 * events, and lookup of the JS methods registered on the same web view.
 */
public abstract class SimpleJSInterface extends BaseJsMethod implements JsInterface {

    /** 同一动作两次执行的最小间隔(ms) */
    private static final long CLICK_INTERVAL = 500;
    /** 每个动作标签上次执行的时间，所有页面共用 */
    private static final Map<String, Long> lastActionTimes = new HashMap<String, Long>();

    /**
     * Returns false when the same tag passed less than 500 ms ago, so a double tap in the page
     * runs the action once.
     */
    protected boolean canPerformClickAction(String tag) {
        long now = System.currentTimeMillis();
        synchronized (lastActionTimes) {
            Long last = lastActionTimes.get(tag);
            if (last != null && now - last < CLICK_INTERVAL) {
                return false;
            }
            lastActionTimes.put(tag, now);
        }
        return true;
    }

    protected FragmentActivity getActivity() {
        WebViewComponent controller = getController();
        return controller != null ? controller.getActivity() : null;
    }

    /**
     * Returns the first JS method of the attached web view whose class is clazz or a subtype, or
     * null.
     */
    public <T extends ControllerListener> T findJSMethod(Class<T> clazz) {
        WebViewWrapper webView = getWebView();
        if (webView != null) {
            for (ControllerListener method : webView.getJSMethods()) {
                if (clazz.isAssignableFrom(method.getClass())) {
                    return clazz.cast(method);
                }
            }
        }
        return null;
    }

    /**
     * True once the web view this object was attached to is gone, so late results are dropped.
     */
    protected boolean isWebViewDetached() {
        return getWebView() == null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPageStarted(WebViewWrapper webView, Uri uri) {
    }

    @Override
    public void onPageFinished(WebViewWrapper webView, Uri uri) {
    }

    @Override
    public void onPageError(WebViewWrapper webView, Uri uri) {
    }
}
