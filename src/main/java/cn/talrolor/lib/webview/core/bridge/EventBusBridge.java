/*
 * Forwards each JSEvent posted on the default EventBus to the page as a key and value pair while
 * the controller is alive. Registering in onControllerCreate and unregistering in
 * onControllerDestroy must stay paired. EventBus keeps a reference to every registered subscriber.
 */
package cn.talrolor.lib.webview.core.bridge;

import android.net.Uri;

import cn.talrolor.lib.webview.component.WebViewComponent;
import cn.talrolor.lib.webview.component.controller.BaseJsMethod;
import cn.talrolor.lib.webview.component.model.JSEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Forwards EventBus events to JavaScript.
 */
public class EventBusBridge extends BaseJsMethod {

  @Override
  public void onControllerCreate(WebViewComponent controller, Uri uri, long eventId) {
    super.onControllerCreate(controller, uri, eventId);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onControllerDestroy() {
    super.onControllerDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe
  public void onEventArrived(JSEvent event) {
    String value = event.getValue();
    // A null value would be formatted as the text "null", so it is sent as an empty string
    // instead.
    value = (value != null) ? value : "";
    executeScript("lib.eventBus.onEventArrived('%s', '%s');", event.getKey(), value);
  }


}
