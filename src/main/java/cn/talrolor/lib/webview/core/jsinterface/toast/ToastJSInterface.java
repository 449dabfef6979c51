/*
 * Lets page JavaScript show a toast through ToastUtils for either a success or an error message.
 * The two methods differ only in the third argument to ToastUtils.showToast, true for success and
 * false for error. Each one logs the message first and then hands the display to execute().
 */
package cn.talrolor.lib.webview.core.jsinterface.toast;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.x.ToastUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

@Keep
public class ToastJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void showSuccessMsg(final String message) {
        Logger.logInfo(LogModule.WEBVIEW, "msg: [%s]", message);
        execute(new Runnable() {
            @Override
            public void run() {

                // A message that StringUtils.isNotEmpty rejects shows no toast and is not logged
                // again.
                if (StringUtils.isNotEmpty(message)) {
                    ToastUtils.showToast(AppContext.getApplication(), message, true);
                }
            }
        });

    }

    @JavascriptInterface
    public void showErrorMsg(final String message) {
        Logger.logInfo(LogModule.WEBVIEW, "msg: [%s]", message);
        execute(new Runnable() {
            @Override
            public void run() {

                if (StringUtils.isNotEmpty(message)) {
                    ToastUtils.showToast(AppContext.getApplication(), message, false);
                }
            }
        });

    }
}
