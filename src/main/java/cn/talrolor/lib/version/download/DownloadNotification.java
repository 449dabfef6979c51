/*
 * Renders one download task as an ongoing, low-priority notification whose text follows the task
 * status. The constructor builds a per-task channel and builder, attaches a broadcast
 * PendingIntent carrying the task id, URL, path and icon under ApkDownloadHelper's keys, and loads
 * the status strings once. show maps each FileDownloadStatus to one of those strings and sets the
 * progress bar from getTotal and getSofar. It then re-posts under the task id, so the same
 * notification is replaced.
 */
package cn.talrolor.lib.version.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;

import cn.talrolor.lib.version.R;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

/**
 * APK下载通知栏处理类
 */
public class DownloadNotification extends BaseNotificationItem {

  /**
   * Status texts are resolved once in the constructor, so frequent show calls avoid resource
   * lookups.
   */
  private final String pendingText;
  private final String startedText;
  private final String progressText;
  private final String retryText;
  private final String pausedText;
  private final String completedText;
  private NotificationCompat.Builder builder;

  public DownloadNotification(Context context, @DrawableRes int iconRes, int id, String url,
      String path, String name, String text) {
    super(id, name, text);

    // Each task id gets its own channel; for example, id 7 gives apk_download_7, and the same id
    // names the Android O channel created below.
    String notificationChannelId = String.format("apk_download_%d", id);
    builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext(), notificationChannelId);

    // 暂停下载事件
    Intent intent = new Intent(ApkDownloadHelper.ACTION_PAUSE);
    intent.setPackage(context.getPackageName());              // 显式广播，清单中的接收者才能收到(Android 8+)
    intent.putExtra(ApkDownloadHelper.KEY_ID, this.getId());
    intent.putExtra(ApkDownloadHelper.KEY_URL, url);
    intent.putExtra(ApkDownloadHelper.KEY_SAVE_PATH, path);
    intent.putExtra(ApkDownloadHelper.KEY_ICON, iconRes);
    // FLAG_IMMUTABLE keeps the intent fixed once created, and FLAG_UPDATE_CURRENT makes a matching
    // existing PendingIntent take these extras.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    builder
        .setDefaults(NotificationCompat.DEFAULT_LIGHTS)     // 仅使用指示灯提示
        .setOngoing(true)                                   // 常驻通知，不可滑动清除
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .setContentTitle(this.getTitle())
        .setContentText(text)
        .setContentIntent(pendingIntent)                    // 设置PendingIntent
        .setSmallIcon(iconRes)
        .setOnlyAlertOnce(true)
        .addAction(iconRes, name, null);

    // Notification channels exist only from API 26, so they are created only on those versions.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(notificationChannelId,
          "版本更新通知", NotificationManager.IMPORTANCE_LOW);
      NotificationManager manager = (NotificationManager) context.getSystemService(Context
          .NOTIFICATION_SERVICE);
      manager.createNotificationChannel(channel);

      builder.setChannelId(notificationChannelId);
    }

    // 只初始化一次
    pendingText = context.getString(R.string.lib_version_download_pending);
    startedText = context.getString(R.string.lib_version_download_started);
    progressText = context.getString(R.string.lib_version_download_progress);
    retryText = context.getString(R.string.lib_version_download_retry);
    pausedText = context.getString(R.string.lib_version_download_paused);
    completedText = context.getString(R.string.lib_version_download_completed);
  }

  @Override
  public void show(boolean isUpdate, int status, boolean isShowProgress) {
    String content;
    // error and retry share the retry text, and warn and progress share the progress text. Any
    // other status falls back to the description given at construction.
    switch (status) {
      case FileDownloadStatus.error:
        content = retryText;
        break;
      case FileDownloadStatus.paused:
        content = pausedText;
        break;
      case FileDownloadStatus.pending:
        content = pendingText;
        break;
      case FileDownloadStatus.completed:
        content = completedText;
        break;
      case FileDownloadStatus.warn: { // consider same as progress.
        content = progressText;
        break;
      }
      case FileDownloadStatus.retry:
        content = retryText;
        break;
      case FileDownloadStatus.progress: {
        content = progressText;
        break;
      }
      case FileDownloadStatus.started: {
        content = startedText;
        break;
      }
      default:
        content = this.getDesc();
        break;
    }

    builder.setContentTitle(getTitle()).setContentText(content);

    // The ticker is set only for updates, so the first post carries no ticker.
    if (isUpdate) {
      builder.setTicker(content);
    }
    // When isShowProgress is false the bar is indeterminate; otherwise it shows sofar out of
    // total, for example 30 of 100.
    builder.setProgress(getTotal(), getSofar(), !isShowProgress);

    // 修改builder后，也只有再次使用相同id进行notify才能有效果，因为notify是根据相同id进行notification更换的。
    getManager().notify(getId(), builder.build());
  }

}
