package cn.talrolor.extension.router;

import static cn.talrolor.lib.util.log.Logger.logError;
import static cn.talrolor.lib.util.log.Logger.logInfo;
import static cn.talrolor.lib.util.log.Logger.logWarn;
import static cn.talrolor.lib.util.log.module.LogModule.ROUTER;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;

import com.sankuai.waimai.router.annotation.RouterService;
import com.sankuai.waimai.router.c.f;
import com.sankuai.waimai.router.c.h;
import com.sankuai.waimai.router.d.i;

/**
 * Sets up routing only in the main process and logs how long setup took.
 */
@Priority(2)
@RouterService(interfaces = AppLifecycle.class)
public class RouterNode extends AppLifecycleAdapter {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        if (!isMainProcess) {
            return;
        }

        // The launcher is set before the router is built, and logging is configured last.
        logInfo(ROUTER, "RouterNode begin initialization");

        long beginTime = System.currentTimeMillis();

        setActivityLauncher();
        initRouter(application);
        setLogStatus();

        long completeTime = System.currentTimeMillis();

        logInfo(ROUTER, "RouterNode complete initialization, it takes [%s] MS", String.valueOf(completeTime - beginTime));
    }


    private void setLogStatus() {
        com.sankuai.waimai.router.d.c.a(new f() {
            @Override
            protected void a(Throwable throwable) {
                // Calls super first, then also records the throwable under the ROUTER log module.
                super.a(throwable);
                logError(ROUTER, throwable, "Router error");
            }
        });

        com.sankuai.waimai.router.d.c.b(false);
        com.sankuai.waimai.router.d.c.a(false);
    }


    /**
     * Starting an activity from a non-Activity context, such as the Application, needs
     * FLAG_ACTIVITY_NEW_TASK on Android, so the flag is added here.
     */
    private void setActivityLauncher() {
        h.a(new com.sankuai.waimai.router.c.d() {

            @Override
            protected int a(i request, @NonNull Context context, @NonNull Intent intent, Integer requestCode, boolean needStart) {
                if (!(context instanceof Activity)) {
                    // 非activity启动需要新任务栈的FLAG
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // The flag is already on the intent when it is handed to super.
                return super.a(request, context, intent, requestCode, needStart);
            }

        });
    }

    private void initRouter(final Application application) {
        // Uses the same scheme and host as RouterUrlBuilder, so built URLs match this router.
        com.sankuai.waimai.router.b.b_2 initializer = new com.sankuai.waimai.router.b.b_2(application, RouterConstants.nativeScheme, RouterConstants.appHost);

        // The one-argument callback logs success; the two-argument one logs failure with its
        // result code.
        initializer.a(new com.sankuai.waimai.router.d.d() {

            @Override
            public void a(i request) {
                logInfo(ROUTER, "Route to request: [%s] successfully", request);
            }

            @Override
            public void a(i request, int resultCode) {
                logWarn(ROUTER, "Route to request: [%s] error, resultCode: [%s]", request, resultCode);
            }
        });
        com.sankuai.waimai.router.b_2.a(initializer);
    }

}
