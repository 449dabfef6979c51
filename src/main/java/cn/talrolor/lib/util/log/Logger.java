/*
 * Routes log calls through a static list of appenders, seeded with a logcat appender and a Logan
 * appender. Each public method passes a module, a level and a message to log. log builds one line
 * naming the calling class, method, line and thread, and hands it to each appender whose level and
 * module lists accept it; an empty list accepts everything. Log files are gathered through a file
 * source that can be replaced.
 */
package cn.talrolor.lib.util.log;

import android.os.Looper;
import android.util.Log;

import cn.talrolor.lib.util.collect.CollectionUtils;
import cn.talrolor.lib.util.log.appender.LogcatAppender;
import cn.talrolor.lib.util.log.appender.LoganAppender;
import cn.talrolor.lib.util.log.file.DefaultLogFileSource;
import cn.talrolor.lib.util.log.file.FileCallback;
import cn.talrolor.lib.util.log.file.LogFileSource;
import cn.talrolor.lib.util.log.filter.LogFileFilter;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.text2.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 工具类
 *
 */

public final class Logger {

    public static final int DEFAULT_LIMIT = 100;

    /**
     * Order here is the order of writes; addAppender adds after the two defaults.
     */
    private static List<LogAppender> appenders = new ArrayList<>();
    private static LogFileSource fileSource = new DefaultLogFileSource();

    static {
        appenders.add(new LogcatAppender());
        appenders.add(new LoganAppender());
    }

    /**
     * Each file the current source reports for the types is passed straight to fileFilter.accept;
     * isEnabled is not checked here.
     */
    public static void collectFiles(List<String> types, LogFileFilter fileFilter) {
        fileSource.collectFiles(types, new FileCallback() {
            @Override
            public void accept(File file) {
                fileFilter.accept(file);
            }
        });
    }

    public static void setFileSource(LogFileSource source) {
        fileSource = source;
    }

    public static void addAppender(LogAppender appender) {
        appenders.add(appender);
    }

    // @formatter:off
    public static void logDebug() {
        log(LogModule.ALL, Log.DEBUG, "", "");
    }

    public static void logInfo() {
        log(LogModule.ALL, Log.INFO, "", "");
    }

    public static void logWarn() {
        log(LogModule.ALL, Log.WARN, "", "");
    }

    public static void logError() {
        log(LogModule.ALL, Log.ERROR, "", "");
    }

    /**
     * With args, message is a String.format pattern; without args it is written as is, so a '%'
     * needs no escaping.
     */
    public static void logDebug(String message, Object... args) {
        log(LogModule.ALL, Log.DEBUG, message, args);
    }

    public static void logInfo(String message, Object... args) {
        log(LogModule.ALL, Log.INFO, message, args);
    }

    public static void logWarn(String message, Object... args) {
        log(LogModule.ALL, Log.WARN, message, args);
    }

    public static void logError(String message, Object... args) {
        log(LogModule.ALL, Log.ERROR, message, args);
    }

    // @formatter:on
    // @formatter:off
    public static void logDebug(LogModule module, String message, Object... args) {
        log(module, Log.DEBUG, message, args);
    }

    public static void logInfo(LogModule module, String message, Object... args) {
        log(module, Log.INFO, message, args);
    }

    public static void logWarn(LogModule module, String message, Object... args) {
        log(module, Log.WARN, message, args);
    }

    /**
     * e must not be null: its trace is printed to standard error first, then appended to the line.
     */
    public static void logWarn(LogModule module, Throwable e, String message, Object... args) {
        e.printStackTrace();
        log(module, Log.WARN, withStackTrace(e, message, args));
    }

    public static void logError(LogModule module, Throwable e, String message, Object... args) {
        e.printStackTrace();
        log(module, Log.ERROR, withStackTrace(e, message, args));
    }

    /**
     * The formatted message followed by the throwable's stack trace, so the appenders get both.
     * It is passed on without arguments, so a '%' in the trace is not read as a format.
     */
    private static String withStackTrace(Throwable e, String message, Object... args) {
        if (args != null && args.length > 0) {
            try {
                // If formatting throws, the raw message is kept and the trace is still appended.
                message = String.format(message, args);
            } catch (Exception formatError) {
                formatError.printStackTrace();
            }
        }
        return message + "\n" + Log.getStackTraceString(e);
    }

    // @formatter:on
    private static void log(LogModule module, int level, String message, Object... args) {
        // Anything thrown below is printed and swallowed, so log itself does not throw, but
        // appenders after a failing one miss this line.
        try {
            boolean logMatch = false;
            // The first pass only asks whether any appender would take this level and module, so
            // the stack walk and formatting are skipped when none would.
            for (LogAppender appender : appenders) {
                //no levels configured or the level is listed.
                boolean logLevelMatch = CollectionUtils.isCollectionEmpty(appender.getLevels()) || appender.getLevels().contains(level);
                //no modules configured or the module is listed.
                boolean logModuleMatch = CollectionUtils.isCollectionEmpty(appender.getModules()) || appender.getModules().contains(module);
                if (logLevelMatch && logModuleMatch) {
                    logMatch = true;
                    break;
                }
            }
            if (logMatch) {
                StackTraceElement e = getOuterCallerElement();
                if (e == null) {
                    return;
                }
                String msg = buildMessage(module, e, message, args);
                String simpleClassName = getSimpleClassName(e);
                // Both passes use the same test: with the defaults, a WEBVIEW warning reaches both
                // appenders and a NETWORK one reaches only logcat.
                for (LogAppender logAppender : appenders) {
                    //no levels configured or the level is listed.
                    boolean logLevelMatch = CollectionUtils.isCollectionEmpty(logAppender.getLevels()) || logAppender.getLevels().contains(level);
                    //no modules configured or the module is listed.
                    boolean logModuleMatch = CollectionUtils.isCollectionEmpty(logAppender.getModules()) || logAppender.getModules().contains(module);
                    if (logLevelMatch && logModuleMatch) {
                        logAppender.write(level, module, simpleClassName, msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lastIndexOf gives -1 when there is no dot, so the whole name is kept; "a.b.Foo$Bar" becomes
     * "Foo$Bar", which is used as the tag.
     */
    private static String getSimpleClassName(StackTraceElement elem) {
        String className = elem.getClassName();
        return className.substring(className.lastIndexOf(".") + 1);
    }

    private static String buildMessage(LogModule module, StackTraceElement elem, String message, Object... args) {
        String fileName = elem.getClassName();
        int i = fileName.lastIndexOf(".");
        String className = fileName;
        if (i > 0) {
            className = fileName.substring(i + 1, fileName.length());
        }
        // module moduleName
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[" + module.name() + "] ");
        // className.methodName:number
        stringBuilder.append("(");
        stringBuilder.append(className + ".");
        stringBuilder.append(elem.getMethodName());
        stringBuilder.append(":" + elem.getLineNumber());
        // threadInfo
        boolean mainThreadFlag = Looper.myLooper() == Looper.getMainLooper();
        if (mainThreadFlag) {
            stringBuilder.append(":" + "MainThread");
        } else {
            stringBuilder.append(":" + "WorkThread");
        }
        stringBuilder.append(")");
        if (StringUtils.isNotEmpty(message)) {
            stringBuilder.append(" - ");
            if ((args != null) && (args.length > 0)) {
                try {
                    stringBuilder.append(String.format(message, args));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                stringBuilder.append(message);
            }
        }
        String logMessage = stringBuilder.toString();
        stringBuilder.setLength(0);
        return logMessage;
    }

    /**
     * Null when the stack holds three frames or fewer.
     */
    public static StackTraceElement getCallerElement() {
        StackTraceElement[] elems = Thread.currentThread().getStackTrace();
        StackTraceElement ste = null;
        if (elems.length > 3) {
            ste = elems[3];
        }
        return ste;
    }

    /**
     * The index is fixed, so log relies on each public method calling log directly, which keeps
     * the distance from the user's call the same. Another wrapper level would shift which frame is
     * reported. A null result makes log drop the line.
     */
    public static StackTraceElement getOuterCallerElement() {
        StackTraceElement[] elems = Thread.currentThread().getStackTrace();
        StackTraceElement ste = null;
        if (elems.length > 5) {
            ste = elems[5];
        }
        return ste;
    }

    public static void ignore(String tag, String message) {
    }
}
