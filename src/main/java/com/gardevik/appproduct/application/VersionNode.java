/*
 * Sets up app-update checking in the main process. It exposes a "version" JS interface to web
 * pages and initializes VersionChecker with the app icon and name. Checks begin only after a
 * GotoMainPageEvent: one check runs 1 second later on the top activity, and from then on every
 * activity start triggers another. The enabling flag is cleared once all activities are gone,
 * checked 100 ms after each destroy, so a fresh launch waits for the event again.
 */
package com.gardevik.appproduct.application;

import android.app.Activity;
import android.app.Application;

import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.activity.ActivityLifecycleAdapter;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.version.check.VersionChecker;
import cn.talrolor.lib.webview.component.WebComponentRegistry;

import com.gardevik.appproduct.jsinterface.VersionJSInterface;
import com.gardevik.appproduct.model.GotoMainPageEvent;
import com.sankuai.waimai.router.annotation.RouterService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@RouterService(interfaces = AppLifecycle.class)
public class VersionNode extends AppLifecycleAdapter {

    private static final String VERSION_CONFIG_NAME = "huijiaoyi/version.config";

    /**
     * Set by onReceiveGotoMainPageEvent, read on each activity start, and cleared when the
     * activity stack is empty.
     */
    private boolean hasGotoMainPageEvent = false;

    /**
     * Registered in the constructor rather than in onCreate, so the subscription happens in every
     * process that creates this node, before the main-process check.
     */
    public VersionNode() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        if (!isMainProcess) {
            return;
        }

        Logger.logInfo(LogModule.VERSION, "VersionNode begin initialization");

        long startMillis = System.currentTimeMillis();

        WebComponentRegistry.addJsInterface("version", VersionJSInterface.class);

        // The app name comes from the library's R class, while the icon below comes from the app's
        // own R class.
        String name = application.getString(R.string.app_name);
        VersionChecker.getInstance().init(application, com.gardevik.gzhjy.R.mipmap.app_icon, name, null);

        long endMillis = System.currentTimeMillis();
        Logger.logInfo(LogModule.VERSION, "VersionNode complete initialization, it takes [%s] MS",
                (endMillis - startMillis));
    }

    @Subscribe
    public void onReceiveGotoMainPageEvent(GotoMainPageEvent event) {
        Logger.logInfo(LogModule.VERSION, "Receive GotoMainPageEvent");
        hasGotoMainPageEvent = true;
        AppContext.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The top activity is read when the delayed task runs, not when the event arrives;
                // if there is none, no check is made for this event.
                Activity activity = ActivityStack.getInstance().getTop();
                if (activity != null) {
                    VersionChecker.getInstance().checkUpdate(activity, VERSION_CONFIG_NAME, 0);
                }
            }
        }, 1000);
    }

    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        List<Application.ActivityLifecycleCallbacks> list = new ArrayList<>();
        list.add(new VersionActivityCallbacks());
        return list;
    }

    private class VersionActivityCallbacks extends ActivityLifecycleAdapter {

        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);

            if (hasGotoMainPageEvent) {
                VersionChecker.getInstance().checkUpdate(activity, VERSION_CONFIG_NAME, 0);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            // Checked 100 ms after the destroy; if any activity is still on the stack then, the
            // flag stays set.
            AppContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityStack.getInstance().isEmpty()) {
                        hasGotoMainPageEvent = false;
                    }
                }
            }, 100);
        }
    }
}
