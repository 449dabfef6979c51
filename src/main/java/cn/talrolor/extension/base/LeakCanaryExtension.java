/*
 * An AppLifecycle node with no @Priority, so the priority comparators rank it at the default
 * value. Its onCreate calls the adapter's empty onCreate and compares the process name with the
 * package name plus ":leakcanary".
 */
package cn.talrolor.extension.base;

import android.app.Application;

import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.util.text2.StringUtils;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * LeakCanary进程检测节点
 */
@RouterService(interfaces = AppLifecycle.class)
public class LeakCanaryExtension extends AppLifecycleAdapter {
    @Override
    public void onCreate(Application app, String processName, boolean isMainProcess) {
        super.onCreate(app, processName, isMainProcess);
        processName.equals(StringUtils.concat(app.getPackageName(), ":leakcanary"));
    }
}
