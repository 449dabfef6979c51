/*
 * Starts Stetho with its default setup, but only in the main process of a debuggable build. It
 * logs to the UPLOAD module how many milliseconds the start took. It is registered under
 * AppLifecycle with priority 1.
 */
package cn.talrolor.extension.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;

import com.facebook.stetho.Stetho;
import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 调试工具节点（Stetho）
 */
@Priority(value = 1)
@RouterService(interfaces = AppLifecycle.class)
public class DevToolsExtension extends AppLifecycleAdapter {

    @Override
    public void onCreate(Application app, String processName, boolean isMainProcess) {
        super.onCreate(app, processName, isMainProcess);
        if (isMainProcess == false) {
            return;
        }
        // FLAG_DEBUGGABLE is one bit of ApplicationInfo.flags. A zero result means the build is
        // not debuggable, so release builds skip Stetho entirely.
        if ((app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return;
        }
        Logger.logInfo(LogModule.UPLOAD, "DevToolsNodeExtension begin initialization");
        long startTimeMillis = System.currentTimeMillis();
        Stetho.initializeWithDefaults(app);
        long endTimeMillis = System.currentTimeMillis();
        Logger.logInfo(LogModule.UPLOAD, "DevToolsNodeExtension complete initialization, it takes [%s] MS", endTimeMillis - startTimeMillis);
    }
}
