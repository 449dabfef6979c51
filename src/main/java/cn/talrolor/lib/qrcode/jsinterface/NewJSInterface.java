/*
 * Passes the result of a file write back to the web page. When a write finishes, it finds the
 * page's AvatarComponent and hands it the success flag and status, unless the WebView has already
 * been detached.
 */
package cn.talrolor.lib.qrcode.jsinterface;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.qrcode.callback.AvatarComponent;
import cn.talrolor.lib.qrcode.save.WriteCompleteListener;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

@Keep
public class NewJSInterface extends SimpleJSInterface implements WriteCompleteListener {

    @JavascriptInterface
    public void changeAvatar() {
        Logger.logInfo(LogModule.QRCODE_SCAN, "标讯订阅 [%s]");
        execute(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

    }

    @Override
    public void onWriteComplete(boolean success, String status, String path) {
        // This check comes first because the page may be gone by the time the write completes. In
        // that case nothing is delivered and only a warning is logged.
        if (isWebViewDetached()) {
            Logger.logWarn(LogModule.QRCODE_SCAN, "WebView detached");
            return;
        }
        AvatarComponent avatarComponent = findJSMethod(AvatarComponent.class);
        if (avatarComponent != null) {
            // The status string goes to the page unchanged, next to the success flag.
            avatarComponent.notifyAvatarChanged(success, status);
        } else {
            Logger.logWarn(LogModule.QRCODE_SCAN, "Can not find [PhotoJSMethod]");
        }
    }
}
