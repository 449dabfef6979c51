package com.gardevik.appproduct.jsinterface;

import android.app.Activity;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.version.check.VersionChecker;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

@Keep
public class VersionJSInterface extends SimpleJSInterface {

    /**
     * Config name handed to the version checker on every update request from the page.
     */
    private static final String VERSION_CONFIG_NAME = "huijiaoyi/version.config";

    @JavascriptInterface
    public String getVersion() {
        Logger.logInfo(LogModule.WEBVIEW, "getversion");
        // Reads the version name through the activity on top of the stack, so one must exist when
        // the page calls in.
        return DevicesUtils.getVersionName(ActivityStack.getInstance().getTop());
    }

    @JavascriptInterface
    public void updateVersion(String url) {
        Logger.logInfo(LogModule.WEBVIEW, "getversion" + url);
        final Activity activity = ActivityStack.getInstance().getTop();
        // The url argument is only logged; the check always uses the fixed config name and 1.
        // The page calls in on the WebView's bridge thread; the dialog is shown on the main thread.
        execute(new Runnable() {
            @Override
            public void run() {
                VersionChecker.getInstance().checkUpdate(activity, VERSION_CONFIG_NAME, 1);
            }
        });
    }
}
