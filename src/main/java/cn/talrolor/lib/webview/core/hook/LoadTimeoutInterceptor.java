/*
 * Watches each page load and shows a message in the owning WebViewComponent when the load times
 * out, fails, or finishes with no mobile or Wi-Fi connection. The callbacks share three flags.
 * onPageStarted sets loading, clears the other two flags and arms a 30-second timer. onPageError
 * marks the load as failed. onPageFinished reads the flags to pick a message or hide the error.
 * onControllerCreate must run first, because every message is dropped until it stores the
 * component.
 */
package cn.talrolor.lib.webview.core.hook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.intercept.BaseUriInterceptor;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;

/**
 * Load timeout interceptor
 *
 */
public class LoadTimeoutInterceptor extends BaseUriInterceptor {

    // Loading Timeout
    private final int timeoutMs = 30000;
    private final Handler handler = new Handler();

    private boolean loading = false;
    private boolean timedOut = false;
    private boolean failed = false;
    private WebViewComponent webViewComponent;

    @Override
    public void onControllerCreate(WebViewComponent webViewComponent, Uri uri, long sessionId) {
        super.onControllerCreate(webViewComponent, uri, sessionId);
        this.webViewComponent = webViewComponent;
    }

    @Override
    public void onReceivedTitle(WebViewWrapper view, String title) {
        super.onReceivedTitle(view, title);
        if (title.equals("网页无法打开")) {
            showMessage("加载失败请重试");
        }
    }

    @Override
    public void onPageStarted(WebViewWrapper view, Uri sourceURL) {
        super.onPageStarted(view, sourceURL);

        loading = true;
        timedOut = false;
        failed = false;

        // Drops the previous page's timer so that only the latest start can time out. With starts
        // at 0 s and 20 s, the first timer would otherwise fire at 30 s while the second page was
        // still loading.
        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // loading stays true only until onPageFinished resets it or onPageError clears it,
                // so the timer reports only loads that reached neither.
                if (loading) {
                    timedOut = true;
                    showMessage("加载超时请重试");
                }
            }
        }, timeoutMs);
    }

    @Override
    public void onPageFinished(WebViewWrapper view, Uri sourceURL) {
        super.onPageFinished(view, sourceURL);
        try {
            // The top activity is used as the context. If this check throws, for example when no
            // activity is on top, the empty catch swallows it and the flags reset as they do on
            // success.
            boolean networkAvailable = isNetworkAvailable(ActivityStack.getInstance().getTop());
            if (timedOut) {
                showMessage("加载超时请重试");
            } else {
                // Returning here keeps the flags, so the next finished page shows the same message
                // again.
                if (failed) {
                    showMessage("加载失败请重试");
                    // The state flags are kept on failure
                    return;
                } else {
                    // Only mobile and Wi-Fi count. On this path loading stays true, so a timer
                    // that is still pending can later show the timeout message as well.
                    if (!networkAvailable){
                        showMessage("加载失败请重试");
                        return;
                    }else{
                        hideError();
                    }
                }
            }
        } catch (Exception e) {

        }
        // Reached after a timeout message, the error view hidden or a caught exception.
        failed = false;
        loading = false;
        timedOut = false;
    }

    @Override
    public void onPageError(WebViewWrapper view, Uri sourceURL) {
        super.onPageError(view, sourceURL);
        // The pending timer still fires but sees loading as false and shows nothing; failed makes
        // the next onPageFinished show the failure message.
        loading = false;
        timedOut = false;
        failed = true;
    }

    private void showMessage(String message) {
        if (webViewComponent != null) {
            webViewComponent.showError(message);
        }
    }

    private void hideError() {
        if (webViewComponent != null) {
            webViewComponent.hideError();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Returns false when no ConnectivityManager is returned and when neither the mobile nor
        // the Wi-Fi network is connected or connecting.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo mobNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobNetInfo != null && mobNetInfo.isConnectedOrConnecting())
                    || (wifiNetInfo != null && wifiNetInfo.isConnectedOrConnecting())) {
                return true;
            }

        }
        return false;
    }
}
