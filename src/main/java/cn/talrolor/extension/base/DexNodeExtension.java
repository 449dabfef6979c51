/*
 * Installs MultiDex when the base context is attached and logs the start and the elapsed
 * milliseconds to the DEX module. It has no process check, so it runs in every process that
 * delivers onBaseContextAttached.
 */
package cn.talrolor.extension.base;

import android.app.Application;
import android.support.multidex.MultiDex;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * DEX节点
 */
@Priority(value = 1)
@RouterService(interfaces = AppLifecycle.class)
public class DexNodeExtension extends AppLifecycleAdapter {

    @Override
    public void onBaseContextAttached(Application app) {
        super.onBaseContextAttached(app);
        Logger.logInfo(LogModule.DEX, "DexNode onBaseContextAttached begin");
        long startTimeMillis = System.currentTimeMillis();
        // MultiDex.install makes classes in the secondary dex files loadable. Code that needs
        // those classes must run after this call.
        MultiDex.install(app);
        long endTimeMillis = System.currentTimeMillis();
        Logger.logInfo(LogModule.DEX, "DexNode onBaseContextAttached end, it takes [%s] MS", endTimeMillis - startTimeMillis);
    }
}
