/*
 * Hooks into navigation and loading for one web view. An interceptor can rewrite a URI before
 * navigation, decide whether a URL load is taken over, and receive page start, title, finish,
 * error and progress events along with controller create, start and stop. In AbstractWebView,
 * release is called on each interceptor when the controller is destroyed, just before the
 * interceptor list is cleared.
 */
package cn.talrolor.lib.webview.component.intercept;

import android.net.Uri;

import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;
import cn.talrolor.lib.widget.navigationbar.style.NavigationStyle;

/**
 * 拦截uri的拦截器
 */
public interface UriInterceptor {

  /**
   * 在uri跳转之前进行修改
   */
  Uri rewriteUri(Uri uri, NavigationStyle originalStyle);

  boolean shouldOverrideUrlLoading(WebViewWrapper webView, Uri uri);

  void onControllerCreate(WebViewComponent controller, Uri uri, long eventId);

  /**
   * uri所属资源开始加载时回调
   */
  void onPageStarted(WebViewWrapper view, Uri uri);

  /**
   * 收到页面标题时回调
   */
  void onReceivedTitle(WebViewWrapper view, String title);

  /**
   * uri所属资源加载结束后触发
   */
  void onPageFinished(WebViewWrapper view, Uri uri);

  /**
   * uri所属资源加载出错时回调
   */
  void onPageError(WebViewWrapper view, Uri uri);

  /**
   * 当前controller 加载的进度
   */
  void onProgressChanged(WebViewWrapper view, int percentage);

  void onControllerStart(WebViewComponent controller);

  void onControllerStop(WebViewComponent controller);

  void release();
}
