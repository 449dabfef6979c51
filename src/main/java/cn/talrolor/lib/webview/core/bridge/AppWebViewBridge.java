/*
 * Tells the page, through argument-free script calls, that its web view is about to appear or
 * disappear.
 */
package cn.talrolor.lib.webview.core.bridge;

import cn.talrolor.lib.webview.component.controller.BaseJsMethod;

/**
 * App相关桥接类
 */
public class AppWebViewBridge extends BaseJsMethod {

    public void notifyWillAppear() {
        executeScript("lib.appWebView.onWebViewWillAppear();");
    }

    public void notifyWillDisappear() {
        executeScript("lib.appWebView.onWebViewWillDisappear();");
    }
}
