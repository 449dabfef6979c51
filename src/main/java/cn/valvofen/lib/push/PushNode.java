/*
 * App lifecycle hook, found through the router as an AppLifecycle service and ordered by Priority
 * 101, that sets up push only in the main process. It reads config_push.json from assets and
 * registers with the push SDK. It then exposes PushJSInterface to web pages as "appPush",
 * reapplies the stored on/off state and logs the time taken. A missing or invalid config throws
 * out of onCreate.
 */
package cn.valvofen.lib.push;

import android.app.Application;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.storage.AssetFileUtils;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.valvofen.lib.push.jsinterface.PushJSInterface;
import cn.valvofen.lib.push.model.PushAssetConfig;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * Description 推送Node
 */
@Priority(value = 101)
@RouterService(interfaces = AppLifecycle.class)
public class PushNode extends AppLifecycleAdapter {

    /** 推送配置文件 */
    private static final String ASSET_CONFIG_PATH = "config_push.json";

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        // Every other process returns here, so push registration and the JS interface exist only
        // in the main process.
        if (!isMainProcess) {
            return;
        }

        Logger.logInfo(LogModule.PUSH, "PushNode begin initialization");
        long startTime = System.currentTimeMillis();
        //获取推送配置文件
        PushAssetConfig pushAssetConfig = getPushAssetConfig();
        // initPush registers before the stored on/off state (on when nothing is stored) is applied
        // below, so a user's "off" from the page survives a restart.
        PushConfig pushConfig = new PushConfig();
        pushConfig.setAppId(pushAssetConfig.getAppId());
        pushConfig.setAppKey(pushAssetConfig.getAppKey());
        //注册推送
        PushManager.getInstance().initPush(pushConfig);
        //添加JsInterface
        WebComponentRegistry.addJsInterface("appPush", PushJSInterface.class);
        //开启推送
        PushManager.getInstance().setPushEnabled(PushManager.getInstance().isPushEnabled());

        long costTime = System.currentTimeMillis() - startTime;
        Logger.logInfo(LogModule.PUSH, "PushNode complete initialization, it takes [%s] MS", String.valueOf(costTime));
    }

    /**
     * Throws IllegalArgumentException when the asset is missing, empty or unparsable, or when
     * PushAssetConfig.isValid rejects it. Nothing catches it in onCreate, so startup fails rather
     * than registering with empty credentials.
     */
    private PushAssetConfig getPushAssetConfig() {
        String content = AssetFileUtils.readAssetFile(AppContext.getApplication(), ASSET_CONFIG_PATH);
        PushAssetConfig pushAssetConfig = null;
        if (StringUtils.isNotEmpty(content)) {
            pushAssetConfig = JsonUtils.parseObject(content, PushAssetConfig.class);
        }
        if (pushAssetConfig == null || !pushAssetConfig.isValid()) {
            throw new IllegalArgumentException(
                    String.format("Cannot find configuration file or configuration is illegal, filePath: [%s]", ASSET_CONFIG_PATH)
            );
        }
        return pushAssetConfig;
    }
}
