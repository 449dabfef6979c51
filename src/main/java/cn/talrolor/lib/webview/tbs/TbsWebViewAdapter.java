package cn.talrolor.lib.webview.tbs;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface;
import com.tencent.smtt.sdk.WebView;

/**
 * Exposes an X5 WebView through Bugly's WebViewInterface. The constructor does not check for null,
 * so a non-null view is required or every call fails.
 */
public class TbsWebViewAdapter implements CrashReport.WebViewInterface {
    private WebView webView;

    public TbsWebViewAdapter(WebView webview){
        this.webView=webview;
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void loadUrl(String s) {
        webView.loadUrl(s);
    }

    @Override
    public void setJavaScriptEnabled(boolean b) {

    }

    @Override
    public void addJavascriptInterface(H5JavaScriptInterface h5JavaScriptInterface, String s) {
        webView.addJavascriptInterface(h5JavaScriptInterface,s);
    }

    @Override
    public CharSequence getContentDescription() {
        return webView.getContentDescription();
    }
}
