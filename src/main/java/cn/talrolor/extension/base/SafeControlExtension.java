/*
 * In the main process, onCreate loads and validates a JSON config from the app assets into
 * assetConfig and logs the elapsed milliseconds to the SAFELY_CONTROL module. Loading is strict: a
 * missing, empty, unparsable or invalid config throws IllegalArgumentException out of onCreate
 * instead of falling back to defaults. The class also supplies one activity lifecycle callback
 * through registerActivityLifecycleCallbacks.
 */
package cn.talrolor.extension.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.extension.base.model.SafeControlAssetConfig;
import cn.talrolor.lib.util.activity.ActivityLifecycleAdapter;
import cn.talrolor.lib.util.storage.AssetFileUtils;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;

import com.sankuai.waimai.router.annotation.RouterService;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全控制节点
 */
@RouterService(interfaces = AppLifecycle.class)
public class SafeControlExtension extends AppLifecycleAdapter {

    private static final String ASSET_CONFIG_PATH = "config_safe_control.json";
    /**
     * Null until onCreate runs in the main process; other processes never fill it.
     */
    private SafeControlAssetConfig assetConfig;

    @Override
    public void onCreate(Application app, String processName, boolean isMainProcess) {
        super.onCreate(app, processName, isMainProcess);
        if (!isMainProcess) {
            return;
        }
        Logger.logInfo(LogModule.SAFELY_CONTROL, "SafelyControlNodeExtension begin initialization");
        long startTimeMillis = System.currentTimeMillis();
        // The load runs on the calling thread, so the asset read and the parse count toward
        // onCreate's duration.
        assetConfig = getSafeControlAssetConfig();
        long endTimeMillis = System.currentTimeMillis();
        Logger.logInfo(LogModule.SAFELY_CONTROL, "SafelyControlNodeExtension complete initialization, it takes [%s] MS", endTimeMillis - startTimeMillis);
    }

    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        // Each call builds a new one-element list holding an ActivityLifecycleAdapter.
        List<Application.ActivityLifecycleCallbacks> activityLifecycleCallbacksList = new ArrayList<>();
        activityLifecycleCallbacksList.add(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
            }
        });
        return activityLifecycleCallbacksList;
    }

    private SafeControlAssetConfig getSafeControlAssetConfig() {
        String configStr = AssetFileUtils.readAssetFile(AppContext.getApplication(), ASSET_CONFIG_PATH);
        SafeControlAssetConfig configObj = null;
        // An empty or missing file skips parsing, which leaves configObj null so the check below
        // throws.
        if (StringUtils.isNotEmpty(configStr)) {
            configObj = JsonUtils.parseObject(configStr, SafeControlAssetConfig.class);
        }
        // isValid() applies the config's own rule. A parsed object that fails it is rejected the
        // same way as a missing file.
        if (configObj != null && configObj.isValid()) {
            return configObj;
        }
        throw new IllegalArgumentException(String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]", ASSET_CONFIG_PATH));
    }
}
