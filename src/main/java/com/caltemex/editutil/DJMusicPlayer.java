/*
 * Plays one sound file at a time through a single MediaPlayer, tracking whether it is idle or
 * playing. playMusic first releases any previous player, then prepares the new one synchronously
 * and starts it. Completion and error listeners reset the state and call the two hooks, which do
 * nothing here.
 */
package com.caltemex.editutil;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 语音附件播放器：DJContentView 点击语音节点时播放抽取出来的声音文件。
 * 播放结束回调 operationAfterPlay，播放出错回调 operationAfterPlayError，子类覆盖它们做清理。
 */
public class DJMusicPlayer {
    /** 未播放 */
    public static final int STATE_IDLE = 0;
    /** 正在播放 */
    public static final int STATE_PLAYING = 1;

    private MediaPlayer mediaPlayer;
    private int state = STATE_IDLE;

    /**
     * @return 1 正在播放，0 未播放
     */
    public int getState() {
        return state;
    }

    /**
     * 停止当前播放后播放 path 指向的声音文件。
     */
    public void playMusic(String path) throws IOException {
        // Starting a new sound while one plays replaces it, and operationAfterPlay is not called
        // for the old one.
        stopMusic();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = STATE_IDLE;
                operationAfterPlay();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = STATE_IDLE;
                operationAfterPlayError();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks until the file is ready. On IOException the new player is released
            // and the exception rethrown, leaving the state idle.
            mediaPlayer.prepare();
        } catch (IOException e) {
            releaseRes();
            throw e;
        }
        mediaPlayer.start();
        state = STATE_PLAYING;
    }

    /**
     * 停止播放并释放播放器，不回调 operationAfterPlay。
     */
    public void stopMusic() {
        if (mediaPlayer != null) {
            // stop is called only while playing. After completion the state is already idle, so
            // the player is just released.
            if (state == STATE_PLAYING) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
    }

    public void releaseRes() {
        stopMusic();
    }

    /** 播放结束后调用 */
    public void operationAfterPlay() {
    }

    /** 播放出错后调用 */
    public void operationAfterPlayError() {
    }
}
