package cn.talrolor.lib.webview.component.jsinterface;

import android.content.Intent;
import android.net.Uri;

import cn.talrolor.lib.webview.component.controller.ControllerListener;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;

/**
 * An object injected into the page under its registered name (WebComponentRegistry.addJsInterface).
 * Besides the controller lifecycle it receives activity results and page events.
 */
public interface JsInterface extends ControllerListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPageStarted(WebViewWrapper webView, Uri uri);

    void onPageFinished(WebViewWrapper webView, Uri uri);

    void onPageError(WebViewWrapper webView, Uri uri);
}
