/*
 * Starts Bugly's CrashReport with the given app id and the debug flag set to false.
 */
package cn.talrolor.extension.base.bugly;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * CrashReport helper
 */

public class CrashReportHelper {


    public static void initBugly(Application application, String appId) {
        CrashReport.initCrashReport(application, appId, false);
    }

}
