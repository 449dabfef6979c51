/*
 * Gives page JavaScript three system actions: opening this app's settings screen, copying text to
 * the clipboard and asking for a platform code. The first two log the call and hand the work to
 * execute(), while getPlatformType answers at once.
 */
package cn.talrolor.lib.webview.core.jsinterface.system;

import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.system.SystemUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

@Keep
public class AppSystemJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void gotoPermissionSetting() {
        Logger.logInfo(LogModule.WEBVIEW, "");
        execute(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                // Without an activity the settings screen is not opened and the call only leaves a
                // warning.
                if (activity != null) {
                    SystemUtils.openAppSettings(activity);
                } else {
                    Logger.logWarn(LogModule.WEBVIEW, "activity is null");
                }
            }
        });
    }

    @JavascriptInterface
    public void copyToClipboard(final String text) {
        Logger.logInfo(LogModule.WEBVIEW, "text: [%s]", text);
        execute(new Runnable() {
            @Override
            public void run() {
                // Uses the application object rather than an activity, so the copy does not check
                // whether a page is still open.
                DevicesUtils.copyToClipboard(AppContext.getApplication(), text);
            }
        });
    }

    @JavascriptInterface
    public int getPlatformType() {
        Logger.logInfo(LogModule.WEBVIEW, "");
        return 1;
    }

}
