package cn.talrolor.lib.widget.video;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;

/**
 * 播放网络视频：交给系统的视频播放器
 */
public class VideoPlayerLauncher {

    public static void launch(FragmentActivity activity, String title, String videoUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setDataAndType sets both at once because setData and setType each clear the other.
        intent.setDataAndType(Uri.parse(videoUrl), "video/*");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logWarn(LogModule.WEBVIEW, "No video player, url: [%s]", videoUrl);
        }
    }
}
