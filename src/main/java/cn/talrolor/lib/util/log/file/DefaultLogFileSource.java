/*
 * Passes each matching plain file in the log directory to the callback, synchronously on the
 * calling thread.
 */
package cn.talrolor.lib.util.log.file;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.util.List;

import cn.talrolor.lib.util.runtime.AppContext;

/**
 * 默认日志文件来源：Logan 写在外部存储 &lt;包名&gt;/logs 下的文件，每个模块一个文件（文件名为模块值）。
 * types 为空时交出全部文件，否则只交出文件名在 types 中的文件。
 */
public class DefaultLogFileSource implements LogFileSource {

    @Override
    public void collectFiles(List<String> types, FileCallback callback) {
        Application application = AppContext.getApplication();
        // Without an application, the callback is never invoked.
        if (application == null) {
            return;
        }
        File logDir = new File(Environment.getExternalStorageDirectory(), application.getPackageName() + "/logs");
        File[] files = logDir.listFiles();
        // listFiles returns null when the directory is missing or cannot be read, and again
        // nothing is reported.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subdirectories are skipped, and a null types list also selects every file.
            if (file.isFile() && (types == null || types.isEmpty() || types.contains(file.getName()))) {
                callback.accept(file);
            }
        }
    }
}
