/*
 * Finds every AppLifecycle class registered with the router, creates one instance of each on first
 * use, and forwards each Application callback to those instances in sorted order. setApplication
 * has to run first, because every forwarder passes the stored application on and onCreate reads
 * its package name. In the main process, onCreate also registers activity callbacks: the stack
 * tracker first, then each node's own. It then runs every node's onCreate on the calling thread
 * and queues one background task for asyncOnCreate.
 */
package cn.talrolor.container;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.sankuai.waimai.router.Router;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.talrolor.container.comparator.ClassPriorityComparator;
import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.lib.util.activity.ActivityLifecycleAdapter;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.runtime.ThreadPools;

/**
 * 节点容器：通过路由找到所有 AppLifecycle 节点，每个只创建一次，按 @Priority 升序排列，
 * 把 Application 的各个生命周期依次分发给它们，并维护 ActivityStack。
 */
public class AppContainer {

    /**
     * Null until setApplication runs; every node call receives it.
     */
    private Application application;
    /**
     * Built once by getNodes on first use, then reused by every forwarder.
     */
    private List<AppLifecycle> nodes;

    public void setApplication(Application application) {
        this.application = application;
        // Also stores it in AppContext so other code can reach it statically.
        AppContext.setApplication(application);
    }

    public void onAttach() {
        for (AppLifecycle node : getNodes()) {
            node.onBaseContextAttached(application);
        }
    }

    public void onCreate() {
        final String processName = getProcessName();
        // For example, package com.example.app running in process com.example.app:push is not the
        // main process.
        final boolean isMainProcess = processName.equals(application.getPackageName());
        Logger.logInfo(LogModule.NODE_CONTAINER, "Container onCreate, process: [%s], main: [%s]", processName, isMainProcess);

        // Registered only in the main process, and before any node's callbacks.
        if (isMainProcess) {
            application.registerActivityLifecycleCallbacks(new ActivityStackCallbacks());
        }
        final List<AppLifecycle> nodes = getNodes();
        for (AppLifecycle node : nodes) {
            if (isMainProcess) {
                // A node that returns null registers nothing.
                List<Application.ActivityLifecycleCallbacks> callbacks = node.registerActivityLifecycleCallbacks();
                if (callbacks != null) {
                    for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                        application.registerActivityLifecycleCallbacks(callback);
                    }
                }
            }
            Logger.logInfo(LogModule.NODE_CONTAINER, "Node onCreate: [%s]", node.getClass().getName());
            node.onCreate(application, processName, isMainProcess);
        }
        // Runs after every synchronous onCreate has returned, and visits the nodes in the same
        // order inside one background task.
        ThreadPools.executeInBackground(new Runnable() {
            @Override
            public void run() {
                for (AppLifecycle node : nodes) {
                    node.asyncOnCreate(application, processName, isMainProcess);
                }
            }
        });
    }

    /**
     * Any forwarder may be the first caller of getNodes, so none of them depends on onAttach
     * having run.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        for (AppLifecycle node : getNodes()) {
            node.onConfigurationChanged(application, newConfig);
        }
    }

    public void onLowMemory() {
        for (AppLifecycle node : getNodes()) {
            node.onLowMemory(application);
        }
    }

    public void onTrimMemory(int level) {
        for (AppLifecycle node : getNodes()) {
            node.onTrimMemory(application, level);
        }
    }

    public void onTerminate() {
        for (AppLifecycle node : getNodes()) {
            node.onTerminate(application);
        }
    }

    /**
     * 节点只查找和创建一次；排序是稳定的，同优先级保持查找顺序
     */
    @SuppressWarnings("unchecked")
    private List<AppLifecycle> getNodes() {
        if (nodes == null) {
            List<Class<? extends AppLifecycle>> classes = Router.getAllServiceClasses(AppLifecycle.class);
            Collections.sort(classes, new ClassPriorityComparator());
            nodes = new ArrayList<>();
            for (Class<? extends AppLifecycle> clazz : classes) {
                try {
                    // Needs an accessible no-argument constructor; a class that fails is logged
                    // and skipped, and the rest still load.
                    nodes.add(clazz.newInstance());
                } catch (Exception e) {
                    Logger.logError(LogModule.NODE_CONTAINER, e, "Cannot create node: [%s]", clazz.getName());
                }
            }
        }
        return nodes;
    }

    private String getProcessName() {
        String processName = null;
        // Before API 28, or when the result is empty, the manifest process name from
        // ApplicationInfo is used, and a null there becomes the package name.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }
        if (TextUtils.isEmpty(processName)) {
            processName = application.getApplicationInfo().processName;
        }
        return processName == null ? application.getPackageName() : processName;
    }

    /**
     * 维护 ActivityStack：创建入栈、销毁出栈，可见性随 start/stop 变化
     */
    private static class ActivityStackCallbacks extends ActivityLifecycleAdapter {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityStack.getInstance().push(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ActivityStack.getInstance().addVisible(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ActivityStack.getInstance().removeVisible(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStack.getInstance().remove(activity);
        }
    }
}
