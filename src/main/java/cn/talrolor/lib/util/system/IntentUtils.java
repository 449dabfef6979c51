/*
 * Hands a local file or a web link to another app through ACTION_VIEW intents. openFile exposes
 * the file as a FileProvider content URI, and openUrl passes the parsed link unchanged.
 */
package cn.talrolor.lib.util.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 调用系统打开文件与链接
 */
public class IntentUtils {

    /**
     * 安装/打开本地文件，通过应用的 FileProvider 授权读取
     */
    public static void openFile(Context context, File file) {
        // The authority is the package name plus ".fileProvider", so it must match the provider
        // declared for the app. A file outside that provider's configured paths makes
        // getUriForFile throw.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the receiving app open the content URI. NEW_TASK lets a non-activity
        // Context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 用系统浏览器（或能处理该链接的应用）打开
     */
    public static void openUrl(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
