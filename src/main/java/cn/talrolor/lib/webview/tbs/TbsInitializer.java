/*
 * Sets up the X5 (TBS) web kernel. initX5Kernel registers a TbsListener and a PreInitCallback,
 * allows downloads off Wi-Fi and starts QbSdk.initX5Environment. It then returns how many
 * milliseconds that setup call took. Every callback only logs, and no state is stored or awaited.
 * So the returned time covers starting the initialization, not finishing it.
 */
package cn.talrolor.lib.webview.tbs;

import android.content.Context;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

/**
 * 腾讯X5内核初始化操作
 */
public class TbsInitializer {

    /**
     * 初始化腾讯X5内核及相关逻辑，耗时逻辑。
     *
     * @return 返回耗时时间
     */
    public static long initX5Kernel(Context context) {
        long start = System.currentTimeMillis();
        Logger.logInfo(LogModule.WEBVIEW_TBS, "开始初始化腾讯X5内核, context: [%s]", context);
        setupTbsCallbacks(context);
        long end = System.currentTimeMillis();
        // The cost is wall-clock milliseconds from currentTimeMillis, so a clock change during
        // setup would skew it.
        long time = end - start;
        Logger.logInfo(LogModule.WEBVIEW_TBS, "结束初始化腾讯X5内核, 耗时: [%s]ms", time);
        return time;
    }

    private static void preinstallStaticTbs(Context context) {
        //初始化预装TBS内核
        QbSdk.preinstallStaticTbs(context);
    }

    /**
     * 注册TBS内核回调并初始化X5环境
     *
     * @param context 全局上下文
     */
    private static void setupTbsCallbacks(Context context) {
        // The listener's callbacks only log: download finish and progress log their int argument,
        // while onInstallFinish ignores it.
        QbSdk.setTbsListener(new TbsListener() {

            @Override
            public void onDownloadFinish(int i) {
                Logger.logInfo(LogModule.WEBVIEW_TBS, "onDownloadFinish, i: [%s]", i);
                //tbs内核下载完成回调
            }

            //安装tbs内核时的回调
            @Override
            public void onInstallFinish(int i) {
                Logger.logInfo(LogModule.WEBVIEW_TBS, "onInstallFinish");
                //内核安装完成回调，
            }

            //下载时候的回调
            @Override
            public void onDownloadProgress(int i) {
                Logger.logInfo(LogModule.WEBVIEW_TBS, "onDownloadProgress, i: [%s]", i);
                //下载进度监听
            }
        });
        // onViewInitFinished logs its boolean as is, and no code here reacts to it or to
        // onCoreInitFinished.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg) {
                Logger.logInfo(LogModule.WEBVIEW_TBS, "onViewInitFinished, arg: [%s]", arg);
                //x5内核初始化完成回调
            }

            @Override
            public void onCoreInitFinished() {
                Logger.logInfo(LogModule.WEBVIEW_TBS, "onCoreInitFinished");
            }
        };
        // x5内核初始化接口
        QbSdk.setDownloadWithoutWifi(true);
        // The Wi-Fi download setting is made before this call, so it is already in place when
        // initX5Environment starts.
        QbSdk.initX5Environment(context, cb);
    }
}
