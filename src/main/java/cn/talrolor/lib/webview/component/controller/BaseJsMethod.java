/*
 * Default ControllerListener for JavaScript method plugins. It keeps weak references to the
 * controller and web view handed over by onControllerCreate and onWebViewAttached, finds
 * navigation menu items by class, and runs formatted JavaScript on the web view. Before a script
 * is sent, a call such as a.b.c(...) is wrapped in a guard that checks every prefix of its path,
 * and the work is moved to the main thread. The other lifecycle callbacks are empty defaults for
 * subclasses to override.
 */
package cn.talrolor.lib.webview.component.controller;

import android.net.Uri;
import android.view.KeyEvent;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.utils.ThreadUtils;
import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.jsinterface.ScriptCallback;
import cn.talrolor.lib.webview.component.webview.WebViewWrapper;
import cn.talrolor.lib.widget.navigationbar.item.NavigationItem;

import java.lang.ref.WeakReference;

public class BaseJsMethod implements ControllerListener {

  /**
   * Held weakly so this listener does not keep the controller or web view alive; both getters
   * return null until the matching callback has run, or once the object has been collected.
   */
  private WeakReference<WebViewComponent> weakController;
  private WeakReference<WebViewWrapper> weakWebView;
  private long eventId;
  private Uri sourceURL;

  @Override
  public void onControllerCreate(WebViewComponent controller, Uri sourceURL, long eventId) {
    this.weakController = new WeakReference<WebViewComponent>(controller);
    this.eventId = eventId;
    this.sourceURL = sourceURL;
  }
  
  
  @Override
  public void onWebViewAttached(WebViewWrapper webView) {
    this.weakWebView = new WeakReference<WebViewWrapper>(webView);
  }

  /**
   * Returns the first menu item whose class is clazz or a subclass of it, or null when no
   * controller is set, the controller was collected, or no item matches.
   */
  protected <T extends NavigationItem> T findView(Class<T> clazz) {
    if (weakController != null) {
      WebViewComponent controller = weakController.get();
      if (controller != null) {
        for (NavigationItem item : controller.getMenuItems()) {
          if (item.getClass().equals(clazz) || clazz.isAssignableFrom(item.getClass())) {
            return clazz.cast(item);
          }
        }
      }
    }
    return null;
  }

  /**
   * Does nothing when no web view is attached; otherwise formatting, guarding and sending all
   * happen inside the runnable, so when called off the main thread they take place later.
   */
  protected void executeScript(final ScriptCallback callback, final String format, final Object... args) {
    final WebViewWrapper webView = getWebView();
    if (webView != null) {
      execute(new Runnable() {
        public void run() {
          String script = String.format(format, args);
          // A script that already starts with if is sent unchanged, and so is one with no opening
          // parenthesis or one at index 0.
          if (!script.startsWith("if")) {
            int index = script.indexOf("(");
            if (index > 0) {
              boolean guarded = false;
              String function = script.substring(0, index);
              // Example: window.app.cb(1) splits into window, app and cb and becomes if(window &&
              // window.app && window.app.cb){window.app.cb(1)}, so a missing object skips the call
              // instead of failing in the page.
              if (function.indexOf(".") > 0) {
                String[] names = function.split("[.]");
                if (names.length > 1) {
                  StringBuilder guard = new StringBuilder();
                  StringBuilder path = new StringBuilder();
                  guard.append("if(");
                  for (int i = 0; i < names.length; i++) {
                    if (i != 0) {
                      path.append(".");
                      path.append(names[i]);
                      guard.append(" && ");
                    }
                    else {
                      path.append(names[i]);
                    }
                    guard.append(path.toString());
                    guarded = true;
                  }
                  guard.append("){");
                  guard.append(script);
                  guard.append("}");
                  script = guard.toString();
                }
              }
              // A name with no dot, such as onReady(1), becomes if(onReady){onReady(1)}.
              if (!guarded) {
                script = StringUtils.concat("if(", function, "){", script, "}");
              }
            }
          }
          script = String.format("javascript:%s", script);
          Logger.logInfo(LogModule.WEBVIEW, "Execute javaScript: [%s]", script);
          webView.executeScript(script, callback);
        }
      });
    }
  }

  protected WebViewWrapper getWebView() {
    return weakWebView != null ? weakWebView.get() : null;
  }

  /**
   * Runs the task inline on the main thread, else posts it to the main handler, so it may complete
   * after this method returns.
   */
  protected void execute(Runnable runnable) {
    if (ThreadUtils.isMainThread()) {
      runnable.run();
    }
    else {
      AppContext.getMainHandler().post(runnable);
    }
  }

  protected void executeScript(final String format, final Object... args) {
    executeScript(null, format, args);
  }

  protected WebViewComponent getController() {
    return weakController != null ? weakController.get() : null;
  }

  protected long getEventId() {
    return eventId;
  }

  @Override
  public void onControllerStart(WebViewComponent controller) {
  }

  @Override
  public void onControllerStop(WebViewComponent controller) {
  }

  @Override
  public void onControllerDestroy() {

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return false;
  }

  @Override
  public void onWebViewDetached() {

  }
}
