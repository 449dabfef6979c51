package cn.talrolor.lib.webview.tbs;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * The TBS (X5) WebView every web screen shows; X5 runs it on the system WebView when its own core
 * is not loaded.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }
}
