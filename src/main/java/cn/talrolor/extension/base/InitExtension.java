/*
 * Initializes DisplayUtils with the Application, in the main process only. At priority 3 it sorts
 * after the priority-1 nodes and before NetworkExtension at 4 when ordered by the priority
 * comparators.
 */
package cn.talrolor.extension.base;

import android.app.Application;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.util.utils.DisplayUtils;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 工具类初始化
 */
@Priority(value = 3)
@RouterService(interfaces = AppLifecycle.class)
public class InitExtension extends AppLifecycleAdapter {
    @Override
    public void onCreate(Application app, String processName, boolean isMainProcess) {
        super.onCreate(app, processName, isMainProcess);
        if (isMainProcess == false) {
            return;
        }
        DisplayUtils.init(app);
    }
}
