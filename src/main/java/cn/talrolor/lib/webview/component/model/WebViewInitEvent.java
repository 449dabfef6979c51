package cn.talrolor.lib.webview.component.model;

/**
 * Posted on the main thread once the X5 kernel initialisation has been started.
 */
public class WebViewInitEvent {
}
