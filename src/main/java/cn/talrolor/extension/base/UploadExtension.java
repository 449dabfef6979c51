/*
 * Registered as an AppLifecycle node with no @Priority, so ClassPriorityComparator or
 * ObjectPriorityComparator would rank it at PriorityDefaults.DEFAULT_PRIORITY, after every node
 * with a smaller value. Outside the main process onCreate returns at once. In the main process it
 * writes a begin line and a completion line to the UPLOAD module, with the elapsed milliseconds.
 */
package cn.talrolor.extension.base;

import android.app.Application;

import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;

import com.sankuai.waimai.router.annotation.RouterService;

/**
 * 资源上传节点
 */
@RouterService(interfaces = AppLifecycle.class)
public class UploadExtension extends AppLifecycleAdapter {
    private static final String UPLOAD_PATH = "/localoss/uploadFile";
    private static final String REQUEST_TOKEN_PATH = "/resource/addResources";
    private static final String NOTIFY_SERVER_PATH = "/resource/finishUpload";

    @Override
    public void onCreate(Application app, String processName, boolean isMainProcess) {
        super.onCreate(app, processName, isMainProcess);
        if (isMainProcess == false) {
            return;
        }
        Logger.logInfo(LogModule.UPLOAD, "UploadNode begin initialization");
        long startTimeMillis = System.currentTimeMillis();
        long endTimeMillis = System.currentTimeMillis();
        Logger.logInfo(LogModule.UPLOAD, "UploadNode complete initialization, it takes [%s] MS", endTimeMillis - startTimeMillis);
    }
}
