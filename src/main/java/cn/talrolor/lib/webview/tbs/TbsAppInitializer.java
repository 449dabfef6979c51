/*
 * Registered as an AppLifecycle service through the router annotation. In asyncOnCreate it starts
 * the X5 kernel setup in the main process only and logs how long the setup call took. After that
 * it posts a WebViewInitEvent on the default EventBus.
 */
package cn.talrolor.lib.webview.tbs;

import android.app.Application;

import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.webview.component.model.WebViewInitEvent;

import com.sankuai.waimai.router.annotation.RouterService;

import org.greenrobot.eventbus.EventBus;

@RouterService(interfaces = AppLifecycle.class)
public class TbsAppInitializer extends AppLifecycleAdapter {

    @Override
    public void asyncOnCreate(Application app, String process, boolean isMainProcess) {
        super.asyncOnCreate(app, process, isMainProcess);
        // Other processes skip both the setup and the event.
        if (!isMainProcess) {
            return;
        }
        Logger.logInfo(LogModule.WEBVIEW, "TbsNode begin initialization");
        long start = System.currentTimeMillis();
        TbsInitializer.initX5Kernel(app);
        long cost = System.currentTimeMillis() - start;
        Logger.logInfo(LogModule.WEBVIEW, "TbsNode complete initialization, it takes [%s] MS",
            String.valueOf(cost));

        // The event is posted from a task queued on AppContext's main handler, after the setup
        // call has returned.
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new WebViewInitEvent());
            }
        });
    }

}
