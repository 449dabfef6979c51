/*
 * Asks the loading page whether it may be closed. It calls the callback when the page agrees or
 * has not answered within 200 ms. Any answer except the exact string "false" counts as agreement.
 */
package cn.talrolor.lib.webview.core.bridge;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.webview.component.controller.BaseJsMethod;
import cn.talrolor.lib.webview.component.jsinterface.ScriptCallback;

/**
 * Web Loading页 --> 关闭页面
 */
public class LoadingCloseBridge extends BaseJsMethod {

    /**
     * loading关闭确认回调
     */
    public interface CloseCallback {
        void onClose();
    }

    public void confirmClose(final CloseCallback callback) {
        // A one-element array gives the script callback and the timeout runnable a mutable flag
        // they can both reach from their anonymous classes.
        final boolean[] called = {false};
        executeScript(new ScriptCallback() {
            @Override
            public void onResult(String retVal) {
                called[0] = true;
                Logger.logInfo(LogModule.WEBVIEW, "canClose return value: [%s]", retVal);
                // Answers such as "true", "null" or an empty string all allow closing; only
                // "false" blocks it.
                boolean canCloseWindow = !"false".equals(retVal);
                if (canCloseWindow) {
                    callback.onClose();
                }
            }
        }, "lib.appLoading.canClose();");

        // Close anyway if the page does not answer in time
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the page has answered, even with "false", the timeout does nothing and the
                // answer alone decides.
                if (!called[0]) {
                    callback.onClose();
                }
            }
        }, 200);
    }
}
