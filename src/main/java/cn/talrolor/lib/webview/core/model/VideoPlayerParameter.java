/*
 * Holds the title and video URL a page passes to the video player, with a validity check and a
 * toString that prints both fields.
 */
package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

import cn.talrolor.lib.util.text2.StringUtils;

/**
 * appVideoPlayer.playVideo('{"title","videoUrl"}')
 */
@Keep
public class VideoPlayerParameter {
    private String title;
    private String videoUrl;

    /**
     * Only the video URL is required.
     */
    public boolean isValid() {
        // A null or empty URL is invalid; a null title still passes.
        return StringUtils.isNotEmpty(videoUrl);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return "VideoPlayerParameter{title='" + title + "', videoUrl='" + videoUrl + "'}";
    }
}
