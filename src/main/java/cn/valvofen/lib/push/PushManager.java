/*
 * Single shared instance that registers with Xiaomi push, sends the SDK's log lines to the app
 * logger, and keeps the push on/off switch. The switch is cached in pushEnabled and saved under
 * key_push_enable. The PushCallback stored through setReceiver is what MessageReceiver calls;
 * while it is null, those calls are skipped.
 */
package cn.valvofen.lib.push;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.storage.PrefsEditor;
import cn.valvofen.lib.push.receiver.PushCallback;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 描述： 推送管理器
 */

public class PushManager {

    /**
     * Null means the stored value has not been read yet. It is volatile so a value written on one
     * thread is seen by others.
     */
    private volatile Boolean pushEnabled = null;
    private static final String PUSH_ENABLE_KEY = "key_push_enable";

    /** 推送回调*/
    private PushCallback receiver;

    public static PushManager getInstance() {
        return instance;
    }

    private static final PushManager instance = new PushManager();

    public void setReceiver(PushCallback receiver) {
        this.receiver = receiver;
    }

    public PushCallback getReceiver() {
        return receiver;
    }

    /**
     * 注册推送
     * @param pushConfig 推送参数
     */
    public void initPush(PushConfig pushConfig) {
        MiPushClient.registerPush(AppContext.getApplication(), pushConfig.getAppId(), pushConfig.getAppKey());
        // In this override, setTag drops its text, log with a throwable reports a warning, and log
        // logs at info level.
        LoggerInterface logger = new LoggerInterface() {

            @Override
            public void setTag(String s) {
            }

            @Override
            public void log(String s, Throwable e) {
                Logger.logWarn(LogModule.PUSH, e, s);

            }

            @Override
            public void log(String s) {
                Logger.logInfo(LogModule.PUSH, s);
            }
        };
        com.xiaomi.mipush.sdk.Logger.setLogger(AppContext.getApplication(), logger);
    }

    /**
     * 设置推送状态
     * @param flag 推送状态
     */
    public void setPushEnabled(boolean flag) {
        // The cache is updated first, so isPushEnabled reflects the new value even before the SDK
        // call and the commit finish.
        pushEnabled = flag;
        if (flag) {
            MiPushClient.enablePush(AppContext.getApplication());
        } else {
            MiPushClient.disablePush(AppContext.getApplication());
        }
        // Persisting here means the next isPushEnabled after a restart loads this flag.
        PrefsEditor.create(AppContext.getApplication()).putAndCommit(PUSH_ENABLE_KEY, flag);
    }

    public boolean isPushEnabled() {
        if (pushEnabled == null) {
            // Read lazily once. With nothing stored it defaults to true, so push starts enabled on
            // a fresh install.
            pushEnabled = PrefsEditor.create(AppContext.getApplication()).getBoolean(PUSH_ENABLE_KEY, true);
        }
        return pushEnabled;
    }

}
