/*
 * Starts APK downloads either in-app through FileDownloader or, when the fallback flag is set, by
 * handing the URL to IntentUtils.openUrl, which the log calls the system browser. Both public
 * entry points first pass checkDownloadable. They then build a save path from the MD5 of the URL
 * under the file_download app directory and start a task with that path and a listener.
 * downloadApk also builds an ApkDownloadListener that shows a progress notification and opens the
 * file when it finishes. The notification's intent carries ACTION_PAUSE and the KEY_* values to
 * DownloadPauseReceiver.
 */
package cn.talrolor.lib.version.download;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.talrolor.lib.util.digest.Md5Util;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.storage.AppDirs;
import cn.talrolor.lib.util.system.IntentUtils;
import cn.talrolor.lib.util.x.ToastUtils;
import cn.talrolor.lib.version.R;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;

import java.io.File;

/**
 * APK下载助手，可以使用AppSDK集成的下载功能，也可以选择系统浏览器
 */
public class ApkDownloadHelper {

  /**
   * Broadcast action set on each download notification's content intent and matched by
   * DownloadPauseReceiver to pause or resume the task.
   */
  public static final String ACTION_PAUSE = "key.version.notification.pause";

  /**
   * Extra keys that DownloadNotification writes into the pause intent; DownloadPauseReceiver reads
   * the id, URL and save path back and ignores the broadcast if any of them is missing.
   */
  public static final String KEY_ID = "key.version.notification.id";
  public static final String KEY_URL = "key.version.notification.url";
  public static final String KEY_SAVE_PATH = "key.version.notification.save.path";
  public static final String KEY_ICON = "key.version.notification.icon";

  /**
   * 使用APP SDK下载和安装App
   */
  public static void downloadApk(@NonNull Context context, @DrawableRes int iconRes,
                                 @NonNull String apkName, @NonNull final String downloadUrl,
                                 boolean usePlanB) {
    // A false result covers both an empty URL and the browser fallback, so no in-app task is
    // started in either case.
    if (!checkDownloadable(context, downloadUrl, usePlanB)) {
      return;
    }

    ToastUtils.showSystemToast(context, R.string.lib_version_download_progressing);

    // 组装自定义APK文件路径
    String apkPath = getApkPath(context, downloadUrl);

    // 开始下载并显示下载进度
    FileDownloadListener listener = enqueueDownload(context, downloadUrl, iconRes, apkName, apkPath);

    // 将任务保存在任务列表里
    enqueueTask(downloadUrl, apkPath, listener);
  }


  /**
   * 使用APP SDK下载APK
   *
   * @param context         {@link Context}
   * @param downloadUrl     下载URL
   * @param usePlanB        是否使用备用方案
   * @param fileDownloadLis 下载进度监听
   */
  public static void downloadApkWithListener(@NonNull Context context,
                                             @NonNull final String downloadUrl, boolean usePlanB, @Nullable FileDownloadListener fileDownloadLis) {
    if (!checkDownloadable(context, downloadUrl, usePlanB)) {
      return;
    }

    // 将任务保存在任务列表里
    enqueueTask(downloadUrl, getApkPath(context, downloadUrl), fileDownloadLis);
  }

  private static void enqueueTask(@NonNull String downloadUrl, @NonNull String apkPath,
                                  @Nullable FileDownloadListener fileDownloadLis) {
    // In FileDownloader terms these settings allow up to 400 progress callbacks per task and
    // recalculate speed at most every 400 ms.
    FileDownloader.getImpl().create(downloadUrl)
        .setPath(apkPath)
        .setCallbackProgressTimes(400)
        .setMinIntervalUpdateSpeed(400)
        .setListener(fileDownloadLis)
        .start();
  }

  /**
   * 检查下载可用性
   */
  private static boolean checkDownloadable(@NonNull Context context, @Nullable String downloadUrl,
                                           boolean usePlanB) {
    if (downloadUrl == null || TextUtils.isEmpty(downloadUrl)) {
      Logger.logWarn(LogModule.VERSION, "downloadUrl is null");
      return false;
    }

    // In fallback mode the URL goes to IntentUtils.openUrl and false is still returned, so the
    // caller stops instead of also downloading in-app.
    if (usePlanB) {
      // 使用系统应用下载
      IntentUtils.openUrl(context, downloadUrl, true);
      Logger.logInfo(LogModule.VERSION, "使用系统浏览器下载, url: [%s]", downloadUrl);
      return false;
    }

    return true;
  }

  private static String getApkPath(@NonNull Context context, @NonNull String downloadUrl) {
    File targetFile = AppDirs.getDir(context, "file_download");
    // The name depends only on the URL, so the same URL always maps to the same file: the URL's
    // MD5 string followed by .apk inside file_download. Different URLs get different files.
    String fileName = String.format("%s.%s", Md5Util.md5(downloadUrl), "apk");
    File apkFile = new File(targetFile, fileName);
    return apkFile.getAbsolutePath();
  }

  /**
   * 使用AppSDK下载
   */
  private static FileDownloadNotificationListener enqueueDownload(@NonNull Context context,
                                   @NonNull String downloadUrl,
                                   @DrawableRes int iconRes,
                                   @NonNull String apkName,
                                   @NonNull String apkPath) {
    FileDownloadNotificationHelper helper = new FileDownloadNotificationHelper();
    ApkDownloadListener listener = new ApkDownloadListener(context, iconRes, apkName, helper);
    // replaceListener puts this listener on an existing task with the same URL and path; a
    // notification item is registered only when the returned id is nonzero.
    int downloadId = FileDownloader.getImpl().replaceListener(downloadUrl, apkPath, listener);
    if (downloadId != 0) {
      listener.addNotificationItem(downloadId);
    }

    return listener;
  }

}
