/*
 * Registers the UMeng page interface with the web container when the application is created, in
 * the main process only; other processes run just the base lifecycle work and return.
 */
package cn.talrolor.lib.umeng;

import android.app.Application;

import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.umeng.jsinterface.UMengJSInterface;
import cn.talrolor.lib.webview.component.WebComponentRegistry;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * Lists the class as an AppLifecycle implementation so the router's service loader can find and
 * create it.
 */
@RouterService(interfaces = AppLifecycle.class)
public class UMengModule extends AppLifecycleAdapter {

    @Override
    public void onCreate(Application app, String curProcessName, boolean mainProcess) {
        super.onCreate(app, curProcessName, mainProcess);
        // The page interface is registered only in the main process.
        if (!mainProcess) {
            return;
        }
        // Web pages reach UMengJSInterface (event, showShare) under the name "umeng".
        WebComponentRegistry.addJsInterface("umeng", UMengJSInterface.class);
    }
}
