/*
 * Opens the system app-details screen for this app, addressed by a "package" URI built from the
 * activity's package name.
 */
package cn.talrolor.lib.util.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 系统页面跳转
 */
public class SystemUtils {

    /**
     * 打开本应用的系统设置页（权限在这里开启）
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
