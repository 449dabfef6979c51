/*
 * Contract for a wrapped web view. Besides navigation, cookie, cache and script methods, it holds
 * the plugins configured for a page and relays the controller lifecycle to them. In
 * AbstractWebView, config must run before onControllerCreate so that the plugins exist to be
 * notified, and onControllerDestroy ends the cycle by clearing them.
 */
package cn.talrolor.lib.webview.component.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.controller.ControllerListener;
import cn.talrolor.lib.webview.component.filechooser.FileChooser;
import cn.talrolor.lib.webview.component.intercept.UriInterceptor;
import cn.talrolor.lib.webview.component.jsinterface.JsInterface;
import cn.talrolor.lib.webview.component.jsinterface.ScriptCallback;
import cn.talrolor.lib.webview.component.model.WebSetting;
import cn.talrolor.lib.webview.component.video.VideoContainerFactory;

import java.util.List;
import java.util.Map;

/**
 * WebView的包装类，并配置以下插件<br/>
 * <ul>
 * <li> {@link JsInterface}：用于Java Script和Java的交互</li>
 * <li> {@link UriInterceptor}： URI拦截器</li>
 * <li> {@link ControllerListener}: JS相关方法</li>
 * <li> 视频容器{@link VideoContainerFactory}</li>
 * <li> {@link FileChooser}：文件选择器</li>
 * </ul>
 */
public interface WebViewWrapper {

  /**
   * 配置WebView，为{@link WebViewWrapper}生成各种指定的Java Script方法，URI拦截器等。<br/>
   */
  void config(WebSetting setting);

  /**
   * 添加URI拦截器
   */
  void addUriInterceptor(UriInterceptor uriInterceptor);

  /**
   * 获取当前URI的事件标识
   */
  long getEventId();

  /**
   * 添加同Java Script交互的方法。
   */
  void addJSInterface(String name, JsInterface jsInterface);

  /**
   * 加载URL
   */
  void loadUrl(String url);

  /**
   * 加载内容
   */
  void loadContentData(String content, String mimeType, String encoding);

  /**
   * 执行Java Script
   */
  void executeScript(String script, ScriptCallback callback);

  /**
   * 是否已经加载结束
   */
  boolean isLoaded();

  /**
   * 启动时回调
   */
  void onControllerStart(WebViewComponent controller);

  /**
   * Counterpart of onControllerStart; AbstractWebView passes it on to every interceptor, JS method
   * and JS interface.
   */
  void onControllerStop(WebViewComponent webViewComponent);

  /**
   * Controller在创建的时候会被调用
   */
  void onControllerCreate(WebViewComponent controller, Uri uri, long eventId);

  /**
   * WebViewComponent 在销毁时调用
   */
  void onControllerDestroy();

  /**
   * AbstractWebView forwards activity results only to its JS interfaces.
   */
  void onActivityResult(int requestCode, int resultCode, Intent data);

  String getUserAgent();

  /**
   * 刷新当前页面
   */
  void reload();

  /**
   * 后退
   */
  void goBack();

  /**
   * 是否有前进内容
   */
  boolean canGoForward();

  /**
   * 是否有回退内容
   */
  boolean canGoBack();

  void goForward();

  View newWebView(Context context);

  /**
   * 删除session cookie
   */
  void removeSessionCookie();

  void clearFormData();

  void clearCache();

  void clearHistory();

  Context getContext();

  void stopLoading();

  float getScale();

  void removeAllCookie();

  String getCookie(String url);

  /**
   * AbstractWebView's config uses the three-argument form, passing the setting's cookie URL.
   */
  void setCookie(String name, String value);

  void setCookie(String url, String name, String value);

  /**
   * 设置文件选择器
   */
  void setFileChooser(FileChooser fileChooser);

  void setVideoContainerFactory(VideoContainerFactory videoFactory);

  void setScrollIndicator(int position);

  /**
   * AbstractWebView returns its own collections from these getters, not copies, so changes made
   * through them affect later lifecycle calls.
   */
  Map<String, JsInterface> getJSInterfaces();

  List<ControllerListener> getJSMethods();

  List<UriInterceptor> getUriInterceptors();

  String getWebViewProperty(String propName);
}
