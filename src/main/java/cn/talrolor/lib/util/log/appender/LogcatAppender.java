/*
 * Sends lines to Android logcat with the caller's simple class name as the tag; its empty level
 * and module lists make Logger pass it every line.
 */
package cn.talrolor.lib.util.log.appender;

import android.util.Log;

import cn.talrolor.lib.util.log.LogAppender;
import cn.talrolor.lib.util.log.module.LogModule;

import java.util.ArrayList;
import java.util.List;

public class LogcatAppender implements LogAppender {

    @Override
    public List<Integer> getLevels() {
        return new ArrayList<Integer>();
    }

    @Override
    public List<LogModule> getModules() {
        return new ArrayList<>();
    }

    @Override
    public void write(int level, LogModule module, String tag, String message) {
        // Only DEBUG, INFO, WARN and ERROR map to a logcat call; VERBOSE, ASSERT or any other
        // level is dropped without output.
        switch (level) {
            case android.util.Log.DEBUG:
                android.util.Log.d(tag, message);
                break;

            case android.util.Log.INFO:
                android.util.Log.i(tag, message);
                break;

            case android.util.Log.WARN:
                android.util.Log.w(tag, message);
                break;

            case android.util.Log.ERROR:
                android.util.Log.e(tag, message);
                break;
        }
    }

}
