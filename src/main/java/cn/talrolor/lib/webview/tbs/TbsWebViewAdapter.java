package cn.talrolor.lib.webview.tbs;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface;
import com.tencent.smtt.sdk.WebView;

/**
 * Exposes an X5 WebView through Bugly's WebViewInterface (CrashReport.a in the served Bugly jar).
 * The constructor does not check for null, so a non-null view is required or every call fails.
 */
public class TbsWebViewAdapter implements CrashReport.a {
    private WebView webView;

    public TbsWebViewAdapter(WebView webview){
        this.webView=webview;
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setJavaScriptEnabled(boolean enabled) {

    }

    public void addJavascriptInterface(H5JavaScriptInterface h5JavaScriptInterface, String name) {
        webView.addJavascriptInterface(h5JavaScriptInterface,name);
    }

    public CharSequence getContentDescription() {
        return webView.getContentDescription();
    }

    // The served Bugly jar names the WebViewInterface methods a, b and c; each forwards to the
    // method above of the same role.
    @Override
    public String a() {
        return getUrl();
    }

    @Override
    public void b() {
        setJavaScriptEnabled(true);
    }

    @Override
    public void a(String url) {
        loadUrl(url);
    }

    @Override
    public void a(H5JavaScriptInterface h5JavaScriptInterface, String name) {
        addJavascriptInterface(h5JavaScriptInterface, name);
    }

    @Override
    public CharSequence c() {
        return getContentDescription();
    }
}
