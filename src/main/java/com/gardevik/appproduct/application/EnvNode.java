/*
 * Chooses the server domains and the debug status at start-up, in the main process only. When the
 * loaded environment config reports isBeifa, debug is switched on and the H5, API and config
 * domains are set to fixed test hosts. Otherwise debug is off and DomainManager's default domains
 * are applied.
 */
package com.gardevik.appproduct.application;

import android.app.Application;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.EnvConfigLoader;

import com.sankuai.waimai.router.annotation.RouterService;

@RouterService(interfaces = AppLifecycle.class)
@Priority(0)
public class EnvNode extends AppLifecycleAdapter {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        // Other processes skip this, so this node does not set the domains there.
        if (!isMainProcess) {
            return;
        }

        Logger.logInfo(LogModule.ENV, "EnvNode begin initialization");

        long startMillis = System.currentTimeMillis();

        // Each branch sets the debug flag and all three domains, so whichever branch runs leaves
        // no value from the other.
        if (EnvConfigLoader.loadEnvConfig().isBeifa()) {
            Logger.logInfo(LogModule.ENV, "Launch beifa app");

            EnvConfigLoader.setDebugStatus(true);
            DomainManager.setH5Domain("app.example/uiview/#");
            DomainManager.setApiDomain("app.example/api/app");
            DomainManager.setConfigDomain("test-config.example");
        } else {
            Logger.logInfo(LogModule.ENV, "Launch sample app");
            EnvConfigLoader.setDebugStatus(false);
            DomainManager.setH5Domain(DomainManager.defaultH5Domain);
            DomainManager.setApiDomain(DomainManager.defaultApiDomain);
            DomainManager.setConfigDomain(DomainManager.defaultConfigDomain);
        }

        long endMillis = System.currentTimeMillis();
        Logger.logInfo(LogModule.ENV, "EnvNode complete initialization, it takes [%s] MS", (endMillis - startMillis));
    }

}
