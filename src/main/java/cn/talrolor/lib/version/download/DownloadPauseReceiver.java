/*
 * Handles the notification's ACTION_PAUSE broadcast as a toggle. It reads the task's id, URL and
 * path from the extras and checks the current FileDownloader status. A paused task is restarted
 * through VersionChecker, completed or failed tasks are left alone, and any other status is paused
 * by id.
 */
package cn.talrolor.lib.version.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.version.check.VersionChecker;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

/**
 * 下载广播接收者，用于接收暂停下载事件并进行相应操作
 */
public class DownloadPauseReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if (action.equals(ApkDownloadHelper.ACTION_PAUSE)) {
      // 获取intent携带的任务信息
      final int id = intent.getIntExtra(ApkDownloadHelper.KEY_ID, -1);
      final String url = intent.getStringExtra(ApkDownloadHelper.KEY_URL);
      final String path = intent.getStringExtra(ApkDownloadHelper.KEY_SAVE_PATH);

      // -1 is the default when KEY_ID is absent, so it marks an intent that carries no task data.
      if (id == -1 || TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
        return;
      }

      // The status is looked up by URL and path, not by id.
      int status = FileDownloader.getImpl().getStatus(url, path);

      switch (status) {
        case FileDownloadStatus.paused:
          Logger.logWarn(LogModule.VERSION, "收到下载重启广播, id: [%s]", id);
          VersionChecker.getInstance().downloadUrl(url, false);
          break;

        case FileDownloadStatus.completed:
        case FileDownloadStatus.error:
          break;
        default:
          Logger.logWarn(LogModule.VERSION, "收到下载暂停广播, id: [%s]", id);
          // 下载暂停
          FileDownloader.getImpl().pause(id);
          break;
      }
    }
  }
}
