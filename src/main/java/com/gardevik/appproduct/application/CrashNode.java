/*
 * Installs a default handler for uncaught exceptions, in the main process only. On each crash the
 * handler logs the error and raises a crash counter kept in preferences. While the counter is
 * below MAX_CRASH_COUNT, it schedules the splash screen to open 1.5 seconds later. It then
 * finishes all activities and kills the process. For example, starting from 0, the first and
 * second crashes store 1 and 2 and schedule a restart, while the third stores 3 and does not.
 */
package com.gardevik.appproduct.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import cn.talrolor.container.annotation.Priority;
import cn.talrolor.container.lifecycle.AppLifecycle;
import cn.talrolor.container.lifecycle.AppLifecycleAdapter;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.storage.PrefsEditor;

import com.gardevik.appproduct.splash.NativeSplashActivity;
import com.sankuai.waimai.router.annotation.RouterService;

@RouterService(interfaces = AppLifecycle.class)
@Priority(200)
public class CrashNode extends AppLifecycleAdapter {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);

        if (!isMainProcess) {
            return;
        }

        Logger.logInfo(LogModule.CRASH, "CrashNode begin initialization");

        long startMillis = System.currentTimeMillis();
        // 初始化崩溃捕获
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(application));

        long endMillis = System.currentTimeMillis();
        Logger.logInfo(LogModule.CRASH, "CrashNode complete initialization, it takes [%s] MS",
                (endMillis - startMillis));
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private static final int MAX_CRASH_COUNT = 3;
        private static final String CRASH_COUNT_KEY = "crash_count";
        private Application application;

        public CrashHandler(Application application) {
            this.application = application;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Logger.logError(LogModule.CRASH, e, "App crash, kill process.");

            // The count is raised before it is read, so the comparison below uses a value that
            // includes this crash.
            incrementCrashCount();
            int crashCount = getCrashCount();
            Logger.logInfo(LogModule.CRASH, "crashCount: [%s]", crashCount);
            if (crashCount < MAX_CRASH_COUNT) {
                AlarmManager mgr = (AlarmManager) application
                        .getSystemService(Application.ALARM_SERVICE);
                try {
                    Intent intent = new Intent(application, NativeSplashActivity.class);
                    // NEW_TASK is set because the activity is started from the application context
                    // rather than from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_IMMUTABLE exists only from API 23, so older versions pass FLAG_ONE_SHOT
                    // alone.
                    PendingIntent restartIntent = PendingIntent.getActivity(
                            application, 0, intent,
                            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                                    ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
                                    : PendingIntent.FLAG_ONE_SHOT);
                    // 1.5秒后重启应用
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1500, restartIntent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
            ActivityStack.getInstance().finishAll();
            // Runs after all activities are finished; System.exit below acts only if the process
            // is still alive.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        public void incrementCrashCount() {
            int crashCount = getCrashCount();
            saveCrashCount(crashCount + 1);
        }

        public void saveCrashCount(int count) {
            PrefsEditor.create(application).putAndCommit(CRASH_COUNT_KEY, count);
        }

        /**
         * Returns 0 when no crash has been stored yet.
         */
        public int getCrashCount() {
            return PrefsEditor.create(application).getInt(CRASH_COUNT_KEY, 0);
        }
    }
}
