/*
 * Gives page JavaScript a push-notification switch through two @JavascriptInterface methods, both
 * of which delegate to the PushManager singleton. Reading the state is not logged, but each set
 * call logs the requested value.
 */
package cn.valvofen.lib.push.jsinterface;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.valvofen.lib.push.PushManager;

/**
 * 页面对象 appPush：新消息通知开关（读取、打开、关闭推送）。
 */
@Keep
public class PushJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public boolean isPushEnabled() {
        return PushManager.getInstance().isPushEnabled();
    }

    @JavascriptInterface
    public void setPushEnabled(boolean enabled) {
        Logger.logInfo(LogModule.PUSH, "appPush setPushEnabled: [%s]", String.valueOf(enabled));
        PushManager.getInstance().setPushEnabled(enabled);
    }
}
