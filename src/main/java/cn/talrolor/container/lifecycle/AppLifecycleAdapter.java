/*
 * Implements every AppLifecycle callback as a no-op, so a node can extend it and override only the
 * callbacks it needs. The nodes' overrides call super first, which has no effect.
 */
package cn.talrolor.container.lifecycle;

import android.app.Application;
import android.content.res.Configuration;

import java.util.List;

/**
 * 生命周期类接口适配器，所有方法默认没有操作
 */
public class AppLifecycleAdapter implements AppLifecycle {
    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        // Returns null rather than an empty list, so code that gathers callbacks from nodes must
        // handle null for any node that doesn't override this.
        return null;
    }

    @Override
    public void asyncOnCreate(Application app, String processName, boolean isMainProcess) {

    }

    @Override
    public void onCreate(Application app, String processName, boolean isMainProcess) {

    }

    @Override
    public void onConfigurationChanged(Application app, Configuration newConfig) {

    }

    @Override
    public void onLowMemory(Application app) {

    }

    @Override
    public void onTerminate(Application app) {

    }

    @Override
    public void onTrimMemory(Application app, int level) {

    }

    @Override
    public void onBaseContextAttached(Application app) {

    }

}
