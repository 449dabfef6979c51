package cn.talrolor.lib.version.download;

import android.content.Context;
import android.support.annotation.DrawableRes;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.system.IntentUtils;

import java.io.File;

/**
 * APK下载监听，显示下载通知
 */
public class ApkDownloadListener extends com.liulishuo.filedownloader.g.c {

  private Context context;
  private String apkName;

  @DrawableRes
  private int iconRes;

  public ApkDownloadListener(Context context, @DrawableRes int iconRes, String apkName,
      com.liulishuo.filedownloader.g.b_2 raw) {
    super(raw);
    this.context = context;
    this.iconRes = iconRes;
    this.apkName = apkName;
  }

  @Override
  protected com.liulishuo.filedownloader.g.a_2 a_(com.liulishuo.filedownloader.a_2 task) {
    return new DownloadNotification(context, iconRes, task.k(), task.m(), task.p(), apkName, "");
  }

  @Override
  protected void b(com.liulishuo.filedownloader.a_2 task, int etc1, int etc2) {
    super.b(task, etc1, etc2);

    Logger.logDebug(LogModule.VERSION, "total: [%s], current: [%s], percent: [%s], url: [%s]",
        etc2, etc1, (etc1 * 1.0f) / etc2 * 100.0f, task.m());
  }

  @Override
  protected void a(com.liulishuo.filedownloader.a_2 task) {
    super.a(task);

    // 下载完成，安装APP
    String realPath = task.s();
    File file = new File(realPath);

    if (file.exists()) {
      Logger.logInfo(LogModule.VERSION, "下载已完成，安装APK, url: [%s]", task.m());
      IntentUtils.openFile(context, file);
    } else {
      Logger.logWarn(LogModule.VERSION, "下载文件不存在, url: [%s], path: [%s]", task.m(), task.p());
    }
  }

  @Override
  protected void a(com.liulishuo.filedownloader.a_2 task, Throwable e) {
    super.a(task, e);
  }

  @Override
  protected void c(com.liulishuo.filedownloader.a_2 task, int etc1, int etc2) {
    if (h(task)) {
      return;
    }

    b().a(task.k(), task.B());
    b().c(task.k());
    Logger.logWarn(LogModule.VERSION, "下载已暂停, url: [%s]", task.m());
  }
}
