/*
 * Plays a short, quiet beep from a raw resource, but only when a positive resource id is set and
 * the ringer is in normal mode. The constructor stores the id and calls updateState, which decides
 * whether beeping is on and builds one prepared MediaPlayer the first time it is needed. playBeep
 * replays that player. On a player error other than server died, the player is released and
 * rebuilt, and close releases it. All methods that touch the player are synchronized, because they
 * share it and the flags.
 */
package cn.talrolor.lib.qrcode.beep;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.Closeable;
import java.io.IOException;

/**
 * 播放提示音及开启振动
 */
public class BeepManager implements MediaPlayer.OnErrorListener, Closeable {
    /** 震动时长 */
    private static final long VIBRATE_DURATION_MS = 200L;
    /** 哔声音量 */
    private static final float BEEP_VOLUME = 0.10f;

    /**
     * Reset to false by every updateState call, so the vibrate branch in playBeep does not run.
     */
    private boolean vibrateEnabled;
    private boolean beepEnabled;
    private final Context context;
    /** MediaPlayer */
    private MediaPlayer player;
    /** 哔声用 ResId */
    private int beepResId;

    public BeepManager(Context context) {
        // An id of 0 leaves beeping disabled, because updateState requires an id greater than
        // zero.
        this(context, 0);
    }

    public BeepManager(Context context, int beepResId) {
        this.context = context;
        this.player = null;

        // Going through the setter also computes beepEnabled and may create the player at once.
        setBeepResId(beepResId);
    }

    public void setBeepResId(int beepResId) {
        this.beepResId = beepResId;

        updateState();
    }

    /**
     * 根据铃声模式及资源设置或更新播放内容
     */
    public synchronized void updateState() {
        // The ringer mode is read only here, so a later switch to silent takes effect only on the
        // next updateState call.
        beepEnabled = isRingerNormal(context) && beepResId > 0;
        // An existing player is kept, so it still holds the sound loaded when it was built until
        // close() clears it.
        if (beepEnabled && player == null) {
            // This can return null on an IOException, leaving beepEnabled true while playBeep
            // skips start.
            player = createPlayer(context);
        }

        // 振动暂不启用
        vibrateEnabled = false;
    }

    /**
     * 播放哔声
     */
    public synchronized void playBeep() {
        if (beepEnabled) {
            if (player != null) {
                player.start();
            }
        }

        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

    /**
     * 创建并准备哔声播放器，失败时返回 null
     *
     * @param context Context
     * @return MediaPlayer
     */
    private MediaPlayer createPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            // The resource descriptor can be closed once setDataSource returns, which the finally
            // block does even if that call throws.
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(beepResId);
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            // Synchronous prepare, so the player is ready when playBeep calls start.
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException e) {
            // Released on failure so the native player is not kept; null means no sound.
            mediaPlayer.release();
            return null;
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        // For MEDIA_ERROR_SERVER_DIED the player is left as it is.
        if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            // 非 MEDIA_ERROR_SERVER_DIED 时释放并重建播放器
            close();
            updateState();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        return true;
    }

    @Override
    public synchronized void close() {
        if (player != null) {
            player.release();
            // Nulling the field lets a later updateState build a fresh player.
            player = null;
        }
    }

    /**
     * 铃声模式是否为正常模式
     *
     * @param context Context
     * @return 是否启用铃声
     */
    private static boolean isRingerNormal(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }
}
