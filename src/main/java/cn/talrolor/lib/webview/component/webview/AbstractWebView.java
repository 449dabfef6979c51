/*
 * Base web view wrapper that, in config, builds its plugins from WebComponentRegistry by
 * reflection: URI interceptors, named JS interfaces and JS method listeners, and then applies the
 * setting's cookies. The three plugin collections are then driven together through the controller
 * lifecycle. onControllerCreate stores the event id, notifies interceptors, JS methods and JS
 * interfaces in that order, and then attaches this web view to the JS methods and interfaces.
 * onControllerDestroy detaches them first, releases and destroys everything, and empties all three
 * collections. Subclasses supply the actual view, loading, script and cookie methods.
 */
package cn.talrolor.lib.webview.component.webview;

import android.content.Intent;
import android.net.Uri;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.controller.ControllerListener;
import cn.talrolor.lib.webview.component.filechooser.FileChooser;
import cn.talrolor.lib.webview.component.intercept.UriInterceptor;
import cn.talrolor.lib.webview.component.jsinterface.JsInterface;
import cn.talrolor.lib.webview.component.model.WebSetting;
import cn.talrolor.lib.webview.component.video.VideoContainerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Web页面容器<br/>
 * 
 * 此容器可以动态注册{@link UriInterceptor}<br/>
 */

public abstract class AbstractWebView implements WebViewWrapper {
  private WebSetting setting;
  /**
   * Keyed by interface name; adding a second interface under the same name replaces the first, and
   * HashMap iteration order sets the order in which interfaces are notified.
   */
  private final Map<String, JsInterface> jsInterfaceMap = new HashMap<String, JsInterface>();
  /**
   * The getters return these collections themselves, not copies, so callers see and can change the
   * same contents the lifecycle loops use.
   */
  private final List<ControllerListener> jsMethods = new ArrayList<ControllerListener>();
  private final List<UriInterceptor> uriInterceptors = new ArrayList<UriInterceptor>();
  private FileChooser fileChooser;
  private VideoContainerFactory videoContainerFactory;
  /**
   * Set by onControllerCreate; zero until then.
   */
  private long eventId;

  /**
   * Plugin creation must come before onControllerCreate, which notifies only what these calls have
   * built. Calling config twice adds a second set of interceptors and JS methods but replaces the
   * named interfaces; setting must be non-null because its cookies are read.
   */
  @Override
  public void config(WebSetting setting) {
    this.setting = setting;
    newUriInterceptor();
    newJSInterface();
    newJSMethod();
    // 设置cookie
    setCookies(setting);

  }

  /**
   * Each registered class needs an accessible no-argument constructor. A class that fails to
   * instantiate is skipped after printing its stack trace, while one that is not a UriInterceptor
   * throws ClassCastException out of config.
   */
  private void newUriInterceptor() {
    List<Class<?>> classes = WebComponentRegistry.getComponentPlugins();
    for (Class<?> clazz : classes) {
      try {
        this.addUriInterceptor((UriInterceptor) clazz.newInstance());
      }
      catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      catch (InstantiationException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Registry keys become the interface names; classes that fail to instantiate are skipped as with
   * interceptors.
   */
  private void newJSInterface() {
    Map<String, Class<?>> jsInterfaces = WebComponentRegistry.getJsInterfaces();
    Set<Entry<String, Class<?>>> entries = jsInterfaces.entrySet();
    for (Map.Entry<String, Class<?>> entry : entries) {
      JsInterface jsInterface;
      try {
        jsInterface = (JsInterface) entry.getValue().newInstance();
        addJSInterface(entry.getKey(), jsInterface);
      }
      catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      catch (InstantiationException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 新建JSMethod
   */
  private void newJSMethod() {
    // Uses the registry's web view plugin list; a failed instantiation is logged with the class
    // name and skipped.
    List<Class<?>> jsMethodClasses = WebComponentRegistry.getWebViewPlugins();
    for (Class<?> clazz : jsMethodClasses) {
      try {
        ControllerListener method = (ControllerListener) clazz.newInstance();
        this.jsMethods.add(method);
      }
      catch (IllegalAccessException e) {
        Logger.logError(LogModule.WEBVIEW, e, "New JSMethod [%s] error", clazz.getName());
      }
      catch (InstantiationException e) {
        Logger.logError(LogModule.WEBVIEW, e, "New JSMethod [%s] error", clazz.getName());
      }
    }
  }

  private void setCookies(WebSetting setting) {
    // Every cookie is set against the single cookie URL taken from the setting.
    for (Map.Entry<String, String> entry : setting.getCookies().entrySet()) {
      setCookie(setting.getCookieUrl(), entry.getKey(), entry.getValue());
    }
  }

  @Override
  public void setVideoContainerFactory(VideoContainerFactory videoFactory) {
    this.videoContainerFactory = videoFactory;
  }

  @Override
  public void addJSInterface(String name, JsInterface jsInterface) {
    jsInterfaceMap.put(name, jsInterface);
  }

  @Override
  public void addUriInterceptor(UriInterceptor uriInterceptor) {
    uriInterceptors.add(uriInterceptor);
  }

  @Override
  public long getEventId() {
    return eventId;
  }

  @Override
  public Map<String, JsInterface> getJSInterfaces() {
    return jsInterfaceMap;
  }

  @Override
  public List<UriInterceptor> getUriInterceptors() {
    return uriInterceptors;
  }

  @Override
  public List<ControllerListener> getJSMethods() {
    return jsMethods;
  }

  @Override
  public void setFileChooser(FileChooser fileChooser) {
    this.fileChooser = fileChooser;
  }

  protected FileChooser getFileChooser() {
    return fileChooser;
  }

  protected VideoContainerFactory getVideoContainerFactory() {
    return videoContainerFactory;
  }

  public WebSetting getSetting() {
    return setting;
  }

  /**
   * The event id is stored first so getEventId is current while plugins run. Attachment comes
   * last, so JS methods and interfaces already hold the controller when they receive this web
   * view.
   */
  @Override
  public void onControllerCreate(WebViewComponent controller, Uri uri, long eventId) {
    this.eventId = eventId;
    for (UriInterceptor interceptor : getUriInterceptors()) {
      interceptor.onControllerCreate(controller, uri, eventId);
    }
    for (ControllerListener jsMethod : jsMethods) {
      jsMethod.onControllerCreate(controller, uri, eventId);
    }
    for (JsInterface jsInterface : jsInterfaceMap.values()) {
      jsInterface.onControllerCreate(controller, uri, eventId);
    }
    onWebViewAttached();
  }
  
  private void onWebViewAttached(){
    for (ControllerListener jsMethod : jsMethods) {
      jsMethod.onWebViewAttached(this);
    }
    for (JsInterface jsInterface : jsInterfaceMap.values()) {
      jsInterface.onWebViewAttached(this);
    }
  }

  @Override
  public void onControllerStart(WebViewComponent controller) {
    for (UriInterceptor interceptor : getUriInterceptors()) {
      interceptor.onControllerStart(controller);
    }
    for (ControllerListener jsMethod : jsMethods) {
      jsMethod.onControllerStart(controller);
    }
    for (JsInterface jsInterface : jsInterfaceMap.values()) {
      jsInterface.onControllerStart(controller);
    }
  }

  @Override
  public void onControllerStop(WebViewComponent controller) {
    for (UriInterceptor interceptor : getUriInterceptors()) {
      interceptor.onControllerStop(controller);
    }
    for (ControllerListener jsMethod : jsMethods) {
      jsMethod.onControllerStop(controller);
    }
    for (JsInterface jsInterface : jsInterfaceMap.values()) {
      jsInterface.onControllerStop(controller);
    }
  }

  @Override
  public void onControllerDestroy() {
    // Detach runs before release and destroy, while the collections are still filled. The clears
    // at the end mean later lifecycle calls reach no plugin until config runs again.
    onWebViewDetached();
    for (UriInterceptor interceptor : getUriInterceptors()) {
      interceptor.release();
    }
    for (ControllerListener jsMethod : jsMethods) {
      jsMethod.onControllerDestroy();
    }
    for (JsInterface jsInterface : jsInterfaceMap.values()) {
      jsInterface.onControllerDestroy();
    }
    uriInterceptors.clear();
    jsMethods.clear();
    jsInterfaceMap.clear();
  }
  
  /**
   * webview 卸载
   */
  private void onWebViewDetached(){
    for (ControllerListener jsMethod : jsMethods) {
      jsMethod.onWebViewDetached();
    }
    for (JsInterface jsInterface : jsInterfaceMap.values()) {
      jsInterface.onWebViewDetached();
    }
  }

  /**
   * Only JS interfaces receive activity results; interceptors and JS methods do not.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    for (JsInterface jsInterface : jsInterfaceMap.values()) {
      jsInterface.onActivityResult(requestCode, resultCode, data);
    }
  }
}
