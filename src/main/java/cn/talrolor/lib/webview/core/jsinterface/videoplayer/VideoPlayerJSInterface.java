/*
 * Lets page JavaScript open a video player from a JSON description. playVideo logs the raw JSON
 * and defers the work to execute(). That task passes a click gate, parses the JSON into
 * VideoPlayerParameter and checks it. It then launches the player on the current activity with the
 * title and video URL.
 */
package cn.talrolor.lib.webview.core.jsinterface.videoplayer;

import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.model.VideoPlayerParameter;
import cn.talrolor.lib.widget.video.VideoPlayerLauncher;

@Keep
public class VideoPlayerJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void playVideo(final String json) {
        Logger.logInfo(LogModule.WEBVIEW, "json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                // canPerformClickAction gets a key naming this call, and when it refuses, the
                // request is dropped without a log line.
                if(!canPerformClickAction("VideoPlayerJSInterface.playVideo")){
                    return ;
                }
                VideoPlayerParameter parameter = JsonUtils.parseObject(json, VideoPlayerParameter.class);
                // A null result from parseObject and a parameter that fails isValid are handled
                // the same way: both are logged and ignored.
                if (parameter == null || !parameter.isValid()) {
                    Logger.logWarn(LogModule.WEBVIEW, "Parameter is illegal, parameter: [%s]", parameter);
                    return;
                }

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    VideoPlayerLauncher.launch(activity, parameter.getTitle(), parameter.getVideoUrl());
                } else {
                    Logger.logWarn(LogModule.WEBVIEW, "Activity is null");
                }

            }
        });
    }
}
