/*
 * At app start on the main process only, registers the config bridge for web pages, sets up
 * ConfigManager with the local directory, listing name, file extension and remote base, seeds
 * local files from assets and fetches the version config. After that, each start of an activity
 * asks ConfigManager for a sync round, and ConfigManager drops the request while a round is
 * already running.
 */
package cn.talrolor.lib.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.config.callback.ConfigStringCallback;
import cn.talrolor.lib.config.jsinterface.ConfigJSInterface;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebComponentRegistry;

import com.sankuai.waimai.router.annotation.RouterService;

import java.util.ArrayList;
import java.util.List;

@RouterService(interfaces = AppLifecycle.class)
public class ConfigNodeExtension extends AppLifecycleAdapter {

    /**
     * Remote base built from the config domain; it ends with "/", which ConfigManager's plain
     * concatenation of paths needs.
     */
    private static final String REMOTE_URL = DomainManager.getConfigUrl("/ali-test-1/business/shared/");
    /**
     * Used both as the assets directory to copy and as the local directory name under the files
     * directory.
     */
    private static final String ASSET_ROOT_DIR = "config";
    /**
     * The listing file name, which also ends with FILE_EXTENSION.
     */
    private static final String MD5_CONFIG_FILE_NAME = "dir.config";
    private static final String FILE_EXTENSION = ".config";

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        //检查主进程
        if (!isMainProcess) {
            // Other processes skip all setup, so the config directory is only written from the
            // main process.
            return;
        }

        Logger.logInfo(LogModule.CONTACTS, "ConfigNodeExtension begin initialization");
        long startTime = System.currentTimeMillis();

        //注册JSInterface和Callback
        WebComponentRegistry.addJsInterface("config", ConfigJSInterface.class);
        WebComponentRegistry.addWebViewPlugin(ConfigStringCallback.class);

        //初始化配置管理
        ConfigManager.getInstance().init(ASSET_ROOT_DIR, MD5_CONFIG_FILE_NAME, FILE_EXTENSION, REMOTE_URL);

        //assets目录下的配置文件
        ConfigManager.getInstance().initLocalConfig();

        // Runs after init because its target path comes from the root directory name; no sync
        // round starts here, the first activity start triggers one.
        ConfigManager.getInstance().requestVersionConfig();

        long endTime = System.currentTimeMillis();
        // Reports the elapsed wall-clock milliseconds of the setup steps above.
        Logger.logInfo(LogModule.CONTACTS, "ConfigNodeExtension complete initialization, it takes [%s] MS", String.valueOf(endTime - startTime));
    }

    @Override
    public List<Application.ActivityLifecycleCallbacks> registerActivityLifecycleCallbacks() {
        List<Application.ActivityLifecycleCallbacks> callbacks = new ArrayList<>();
        // Only onActivityStarted does work; the other callbacks are empty.
        callbacks.add(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // 回到前台时同步远端配置（正在同步时不再重复请求）
                ConfigManager.getInstance().requestRootMd5Config();
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        return callbacks;
    }
}
