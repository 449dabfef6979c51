/*
 * Stand-in for WMRouter's core.Debugger: the router's log switches and the logger its errors go to.
 */
package com.sankuai.waimai.router.core;

import com.sankuai.waimai.router.components.DefaultLogger;

public class Debugger {
    private static DefaultLogger logger = new DefaultLogger();
    private static boolean enableLog;
    private static boolean enableDebug;

    public static void setLogger(DefaultLogger routerLogger) {
        logger = routerLogger != null ? routerLogger : new DefaultLogger();
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void setEnableDebug(boolean enable) {
        enableDebug = enable;
    }

    public static boolean isEnableLog() {
        return enableLog;
    }

    public static boolean isEnableDebug() {
        return enableDebug;
    }

    public static void i(String message, Object... args) {
        if (enableLog) {
            logger.i(message, args);
        }
    }

    /**
     * An error inside the router; with debug on the logger throws it.
     */
    public static void fatal(Throwable throwable) {
        logger.e(throwable);
    }
}
