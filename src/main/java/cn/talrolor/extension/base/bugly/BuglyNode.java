/*
 * Starts Bugly crash reporting when the app is created, only in the main process, using an app id
 * read from a JSON asset. onCreate loads the config through getBuglyAssetConfig, passes its appId
 * to CrashReportHelper unless it is still the placeholder, and logs how long the step took. A
 * missing, empty or invalid asset makes getBuglyAssetConfig throw IllegalArgumentException, and
 * onCreate does not catch it.
 */
package cn.talrolor.extension.base.bugly;

import static cn.talrolor.lib.util.log.Logger.logInfo;
import static cn.talrolor.lib.util.log.Logger.logWarn;
import static cn.talrolor.lib.util.log.module.LogModule.BUGLY;

import android.app.Application;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.extension.base.model.BuglyAssetConfig;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.storage.AssetFileUtils;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;

import com.sankuai.waimai.router.annotation.RouterService;

@Priority(201)
@RouterService(interfaces = AppLifecycle.class)
public class BuglyNode extends AppLifecycleAdapter {

    private static final String ASSET_CONFIG_PATH = "config_bugly.json";


    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        // Other processes return here, so they never read the asset or start Bugly.
        if (!isMainProcess) {
            return;
        }

        logInfo(BUGLY, "BuglyNode begin initialization");

        long beginTime = System.currentTimeMillis();

        BuglyAssetConfig buglyAssetConfig = getBuglyAssetConfig();

        // an appId still containing "xxx" is the unconfigured placeholder
        if (!buglyAssetConfig.getAppId().contains("xxx")) {
            CrashReportHelper.initBugly(application, buglyAssetConfig.getAppId());
        } else {
            logWarn(BUGLY, "Please config appId for bugly");
        }

        long completeTime = System.currentTimeMillis();

        logInfo(BUGLY, "BuglyNode complete initialization, it takes [%s] MS", completeTime - beginTime);
    }


    /**
     * Reads config_bugly.json through the Application from AppContext, not the one passed to
     * onCreate, and parses it into a BuglyAssetConfig; parsing is skipped when the file text is
     * empty.
     */
    private BuglyAssetConfig getBuglyAssetConfig() {
        String assetFileString = AssetFileUtils.readAssetFile(AppContext.getApplication(), ASSET_CONFIG_PATH);

        BuglyAssetConfig buglyAssetConfig = null;
        if (StringUtils.isNotEmpty(assetFileString)) {
            buglyAssetConfig = JsonUtils.parseObject(assetFileString, BuglyAssetConfig.class);
        }

        // A failed parse (null) and a config whose isValid is false both end here, so this method
        // never returns null.
        if (buglyAssetConfig == null || !buglyAssetConfig.isValid()) {
            throw new IllegalArgumentException(String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]", ASSET_CONFIG_PATH));
        }

        return buglyAssetConfig;
    }

}
