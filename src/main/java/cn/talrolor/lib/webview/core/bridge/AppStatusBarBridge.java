/*
 * Sends the status bar height to the page by formatting the number into a call to
 * lib.appStatusbar.onGetHeightCallback.
 */
package cn.talrolor.lib.webview.core.bridge;

import cn.talrolor.lib.webview.component.controller.BaseJsMethod;

public class AppStatusBarBridge extends BaseJsMethod {

    public void updateStatusBarHeight(int statusBarHeight) {
        executeScript("lib.appStatusbar.onGetHeightCallback(%s);", statusBarHeight);
    }
}
