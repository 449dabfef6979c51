/*
 * Registers NavigationBarProvider with NavigationBarManager when the app is created, so the
 * navigation bars it builds take their style and view from the provider. Processes other than the
 * main one skip the registration.
 */
package cn.talrolor.extension.base.navbar;

import android.app.Application;

import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.widget.navigationbar.NavigationBarManager;

import com.sankuai.waimai.router.annotation.RouterService;

@RouterService(interfaces = AppLifecycle.class)
public class NavigationBarNode extends AppLifecycleAdapter {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        if (!isMainProcess) {
            return;
        }

        NavigationBarManager.setProvider(new NavigationBarProvider());
    }

}
