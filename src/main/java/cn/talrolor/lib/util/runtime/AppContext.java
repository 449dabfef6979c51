/*
 * Static holder for the Application, which stays null until setApplication is called, and for a
 * Handler.
 */
package cn.talrolor.lib.util.runtime;

import android.app.Application;
import android.os.Handler;

/**
 * Application容器单例类，方便什么时候都可以拿到Context
 */

public class AppContext {

    private static Application application;

    /**
     * new Handler() binds to the Looper of whichever thread first loads this class, and that
     * thread must have a Looper.
     */
    private static Handler mainHandler = new Handler();

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
