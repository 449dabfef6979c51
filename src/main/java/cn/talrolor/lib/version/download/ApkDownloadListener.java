/*
 * Drives the download notification through FileDownloadNotificationListener and opens the
 * downloaded APK once it completes. create supplies a DownloadNotification for each task, and
 * progress only adds a debug log. completed checks that the target file exists before opening it,
 * and paused removes the notification instead of keeping it.
 */
package cn.talrolor.lib.version.download;

import android.content.Context;
import android.support.annotation.DrawableRes;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.system.IntentUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;

import java.io.File;

/**
 * APK下载监听，显示下载通知
 */
public class ApkDownloadListener extends FileDownloadNotificationListener {

  private Context context;
  private String apkName;

  @DrawableRes
  private int iconRes;

  public ApkDownloadListener(Context context, @DrawableRes int iconRes, String apkName,
      FileDownloadNotificationHelper helper) {
    super(helper);
    this.context = context;
    this.iconRes = iconRes;
    this.apkName = apkName;
  }

  @Override
  protected BaseNotificationItem create(BaseDownloadTask task) {
    // Text is passed as empty because DownloadNotification.show picks its text from the task
    // status and uses this value only for unknown statuses.
    return new DownloadNotification(context, iconRes, task.getId(), task.getUrl(), task.getPath(), apkName, "");
  }

  @Override
  protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    super.progress(task, soFarBytes, totalBytes);

    // Percent is soFar divided by total, times 100 in float arithmetic; for example, 512 of 2048
    // bytes logs 25.0.
    Logger.logDebug(LogModule.VERSION, "total: [%s], current: [%s], percent: [%s], url: [%s]",
        totalBytes, soFarBytes, (soFarBytes * 1.0f) / totalBytes * 100.0f, task.getUrl());
  }

  @Override
  protected void completed(BaseDownloadTask task) {
    super.completed(task);

    // 下载完成，安装APP
    String realPath = task.getTargetFilePath();
    File file = new File(realPath);

    if (file.exists()) {
      Logger.logInfo(LogModule.VERSION, "下载已完成，安装APK, url: [%s]", task.getUrl());
      IntentUtils.openFile(context, file);
    } else {
      Logger.logWarn(LogModule.VERSION, "下载文件不存在, url: [%s], path: [%s]", task.getUrl(), task.getPath());
    }
  }

  @Override
  protected void error(BaseDownloadTask task, Throwable e) {
    super.error(task, e);
  }

  @Override
  protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    // super.paused is not called here; instead the item is shown as indeterminate with the paused
    // status and then removed from the helper.
    if (disableNotification(task)) {
      return;
    }

    getHelper().showIndeterminate(task.getId(), task.getStatus());
    getHelper().remove(task.getId());
    Logger.logWarn(LogModule.VERSION, "下载已暂停, url: [%s]", task.getUrl());
  }
}
