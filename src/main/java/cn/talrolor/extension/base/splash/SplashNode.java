package cn.talrolor.extension.base.splash;

import static cn.talrolor.lib.util.log.Logger.logInfo;
import static cn.talrolor.lib.util.log.module.LogModule.APPLICATION;

import android.app.Application;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;

import com.sankuai.waimai.router.annotation.RouterService;

@Priority(0)
@RouterService(interfaces = AppLifecycle.class)
public class SplashNode extends AppLifecycleAdapter {

    /**
     * Set when the base context is attached and reset to 0 after the first delay query, so 0 reads
     * as a hot launch.
     */
    private static long appLanchStartTime; // Application的初始化时间，default： 0


    @Override
    public void onBaseContextAttached(Application application) {
        super.onBaseContextAttached(application);
        appLanchStartTime = System.currentTimeMillis();
    }


    /**
     * Get delay splash time
     *
     * @param splashShowAtLeastMillisecond 最少显示时长，单位为ms
     * @return have delay showing time, unit: ms
     */
    static long getDelaySplashTime(long splashShowAtLeastMillisecond) {
        // For a cold launch, only the time still missing is waited. A request for 2000 ms after
        // 1500 ms of startup gives 500, and after 2500 ms it gives 0.
        if (!isAppHotLanch()) {
            long splashTimeSpacing = splashShowAtLeastMillisecond - getAppLanchTime(System.currentTimeMillis());
            splashShowAtLeastMillisecond = (splashTimeSpacing >= 0) ? splashTimeSpacing : 0;
        }
        // The reset runs on both paths, so only the first call per process is treated as cold.
        // Later calls return the requested time unchanged.
        resetAppLanchStartTime();
        logInfo(APPLICATION, "启动页阻塞时间: [%s]", splashShowAtLeastMillisecond);
        return splashShowAtLeastMillisecond;
    }

    private static long getAppLanchTime(long launchEndTime) {
        return launchEndTime - appLanchStartTime;
    }

    /**
     * Whether application is hot launch
     *
     * @return `true` is hot launch (process already running), otherwise cold launch
     */
    public static boolean isAppHotLanch() {
        return appLanchStartTime == 0;
    }


    /**
     * Reset application launch start time. Always call this method when application launch complete.
     */
    private static void resetAppLanchStartTime() {
        appLanchStartTime = 0;
    }

}
