/*
 * Default UriInterceptor whose callbacks do nothing: rewriteUri returns null and
 * shouldOverrideUrlLoading returns false. It records the URI and event id from onControllerCreate
 * for subclasses. findJsMethod lets an interceptor reach, by its class, a JS method plugin
 * registered on the same web view.
 */
package cn.talrolor.lib.webview.component.intercept;

import android.net.Uri;

import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.controller.ControllerListener;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;
import cn.talrolor.lib.widget.navigationbar.style.NavigationStyle;

/**
 * UriInterceptor 的默认实现
 */
public class BaseUriInterceptor implements UriInterceptor {

  private Uri uri;
  private long eventId;

  @Override
  public void onControllerCreate(WebViewComponent controller, Uri uri, long eventId) {
    this.uri = uri;
    this.eventId = eventId;
  }

  protected Uri getUri() {
    return uri;
  }

  protected long getEventId() {
    return eventId;
  }

  /**
   * 从web中根据Class查询JSMethod
   */
  protected <T extends ControllerListener> T findJsMethod(WebViewWrapper webView, Class<T> clazz) {
    // Scans the web view's JS methods in list order and returns the first whose class is clazz or
    // a subclass, or null for a null web view or no match.
    T jsMethod = null;
    if (webView != null) {
      for (ControllerListener method : webView.getJSMethods()) {
        if (method.getClass().equals(clazz) || clazz.isAssignableFrom(method.getClass())) {
          jsMethod = clazz.cast(method);
          break;
        }
      }
    }
    return jsMethod;
  }

  @Override
  public Uri rewriteUri(Uri uri, NavigationStyle originalStyle) {
    // Returns null for every input; subclasses override this to supply a replacement URI.
    return null;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebViewWrapper view, Uri uri) {
    return false;
  }

  @Override
  public void onPageStarted(WebViewWrapper view, Uri uri) {
  }

  @Override
  public void onReceivedTitle(WebViewWrapper view, String title) {
  }

  @Override
  public void onPageFinished(WebViewWrapper view, Uri uri) {

  }

  @Override
  public void onPageError(WebViewWrapper view, Uri uri) {
  }

  @Override
  public void onProgressChanged(WebViewWrapper view, int percentage) {
  }

  @Override
  public void onControllerStart(WebViewComponent controller) {
  }

  @Override
  public void onControllerStop(WebViewComponent controller) {
  }

  @Override
  public void release() {
  }
}
