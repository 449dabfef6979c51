/*
 * Writes selected log lines through the Logan library, which is set up on the first write. It
 * accepts every level but only the WEBVIEW, WEBVIEW_TBS, SECURITY and TRANSACTION modules. It
 * records each line with the module's numeric value as the Logan type.
 */
package cn.talrolor.lib.util.log.appender;

import android.app.Application;
import android.os.Environment;

import cn.talrolor.lib.util.log.LogAppender;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.runtime.AppContext;

import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoganAppender implements LogAppender {

    /**
     * Set after the first attempt made with an application present, even when Logan.init threw, so
     * init is tried at most once; while no application exists, each write tries again.
     */
    private boolean initialized = false;

    private void initLogan() {
        Application application = AppContext.getApplication();
        if (application == null) {
            return;
        }
        if (initialized) {
            return;
        }
        try {
            // 日志文件缓存目录
            String packageName = application.getPackageName();
            File filesDir = new File(Environment.getExternalStorageDirectory(), packageName + "/logs");

            // 注意这里，一定要先 init，然后再调用对应的事件记录函数
            Logan.init(new LoganConfig.Builder()
                    .setCachePath(application.getFilesDir().getAbsolutePath())
                    .setPath(filesDir.getAbsolutePath())
                    .setEncryptKey16("YOUR_16_BYTE_KEY".getBytes())
                    .setEncryptIV16("YOUR_16_BYTE_KEY".getBytes()) // 必须是16位
                    .build());
        } catch (Exception e) {
            // 初始化失败时忽略
        }
        initialized = true;
    }

    @Override
    public List<Integer> getLevels() {

        return new ArrayList<Integer>();
    }

    /**
     * A new list on each call; Logger reads it in both of its passes.
     */
    @Override
    public List<LogModule> getModules() {
        List<LogModule> modules = new ArrayList<>();
        modules.add(LogModule.WEBVIEW);
        modules.add(LogModule.WEBVIEW_TBS);
        modules.add(LogModule.SECURITY);
        modules.add(LogModule.TRANSACTION);
        return modules;

    }

    /**
     * A null message reaches Logan as the text "null" because of the + "".
     */
    @Override
    public void write(int level, LogModule module, String tag, String message) {
        //初始化必要参数
        initLogan();
        //记录事件
        Logan.w(message + "", module.getValue());
    }

}
