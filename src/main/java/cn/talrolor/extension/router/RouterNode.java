/*
 * Sets up the URI router when the app is created, only in the main process. onCreate first
 * installs an activity launcher that adds FLAG_ACTIVITY_NEW_TASK when the start context is not an
 * Activity. Next it registers a root handler for the native scheme and app host, with a listener
 * that logs each route's result. Last it installs a logger that sends router errors to the app log
 * and turns router logging and debug mode off. The time taken by these three steps is logged at
 * the end.
 */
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
import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.common.DefaultRootUriHandler;
import com.sankuai.waimai.router.components.DefaultActivityLauncher;
import com.sankuai.waimai.router.components.DefaultLogger;
import com.sankuai.waimai.router.components.RouterComponents;
import com.sankuai.waimai.router.core.Debugger;
import com.sankuai.waimai.router.core.OnCompleteListener;
import com.sankuai.waimai.router.core.UriRequest;

@Priority(2)
@RouterService(interfaces = AppLifecycle.class)
public class RouterNode extends AppLifecycleAdapter {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        if (!isMainProcess) {
            return;
        }

        logInfo(ROUTER, "RouterNode begin initialization");

        long beginTime = System.currentTimeMillis();

        setActivityLauncher();
        initRouter(application);
        setLogStatus();

        long completeTime = System.currentTimeMillis();

        logInfo(ROUTER, "RouterNode complete initialization, it takes [%s] MS", String.valueOf(completeTime - beginTime));
    }


    private void setLogStatus() {
        // The subclass keeps DefaultLogger's own error handling through super and also writes the
        // throwable to the ROUTER log module.
        Debugger.setLogger(new DefaultLogger() {
            @Override
            protected void handleError(Throwable throwable) {
                super.handleError(throwable);
                logError(ROUTER, throwable, "Router error");
            }
        });

        Debugger.setEnableLog(false);
        Debugger.setEnableDebug(false);
    }


    private void setActivityLauncher() {
        RouterComponents.setActivityLauncher(new DefaultActivityLauncher() {

            @Override
            protected int startActivityByDefault(UriRequest request, @NonNull Context context, @NonNull Intent intent, Integer requestCode, boolean needStart) {
                // Android rejects startActivity from a non-Activity context, such as the
                // Application, unless the intent asks for a new task.
                if (!(context instanceof Activity)) {
                    // 非activity启动需要新任务栈的FLAG
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                return super.startActivityByDefault(request, context, intent, requestCode, needStart);
            }

        });
    }

    private void initRouter(final Application application) {
        DefaultRootUriHandler initializer = new DefaultRootUriHandler(application, RouterConstants.nativeScheme, RouterConstants.appHost);

        initializer.setGlobalOnCompleteListener(new OnCompleteListener() {

            @Override
            public void onSuccess(UriRequest request) {
                logInfo(ROUTER, "Route to request: [%s] successfully", request);
            }

            @Override
            public void onError(UriRequest request, int resultCode) {
                logWarn(ROUTER, "Route to request: [%s] error, resultCode: [%s]", request, resultCode);
            }
        });
        Router.init(initializer);
    }

}
