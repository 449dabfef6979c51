package cn.talrolor.lib.webview.component.jsinterface;

import android.content.Intent;
import android.net.Uri;

import cn.talrolor.lib.webview.component.controller.ControllerListener;
import cn.talrolor.lib.webview.component.webview.WebView2;

/**
 * An object injected into the page under its registered name (WebComponentRegistry.addJsInterface).
 * Besides the controller lifecycle it receives activity results and page events.
 */
public interface JsInterface extends ControllerListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPageStarted(WebView2 webView, Uri uri);

    void onPageFinished(WebView2 webView, Uri uri);

    void onPageError(WebView2 webView, Uri uri);
}
