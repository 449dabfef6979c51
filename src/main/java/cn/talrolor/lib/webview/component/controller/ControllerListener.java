/*
 * Lifecycle callbacks a web view plugin receives: creation with the page URI and event id, web
 * view attach and detach, start, stop, destroy, and key presses.
 */
package cn.talrolor.lib.webview.component.controller;

import android.net.Uri;
import android.view.KeyEvent;

import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;

public interface ControllerListener {
  void onControllerCreate(WebViewComponent controller, Uri uri, long eventId);

  void onWebViewAttached(WebViewWrapper webView);

  void onControllerStart(WebViewComponent controller);

  void onControllerStop(WebViewComponent controller);

  void onControllerDestroy();

  void onWebViewDetached();

  boolean onKeyDown(int keyCode, KeyEvent event);
}
