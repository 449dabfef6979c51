/*
 * Stand-in for BGAQRCode-Android's QRCodeView (the library and its ZBar native code are not served
 * here, and the host has no camera). The "camera" is an image file named by the system property
 * qrcode.frame: opening the camera checks that the file can be read, spotting reads it as the
 * current frame and hands it to the subclass to decode, and results go to the Delegate.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class QRCodeView extends RelativeLayout {
    /** 系统属性名：相机"画面"所在的图片文件 */
    public static final String FRAME_PROPERTY = "qrcode.frame";
    /** 相机打开到第一次识别的时间，以及未识别到时再次读取画面的间隔 (ms) */
    private static final long SPOT_DELAY_MS = 300;
    /** 平均亮度低于此值视为环境过暗 */
    private static final int DARK_LUMINANCE = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView preview;
    private Delegate delegate;
    private File cameraFrame;
    private boolean spotting;
    private Boolean dark;

    private final Runnable spotTask = new Runnable() {
        @Override
        public void run() {
            spotFrame();
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Opens the "camera": the frame file must exist, else the delegate hears of an open error.
     */
    public void startCamera() {
        String path = System.getProperty(FRAME_PROPERTY);
        cameraFrame = path == null ? null : new File(path);
        if (cameraFrame == null || !cameraFrame.canRead()) {
            cameraFrame = null;
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    /**
     * Starts looking for a code in the frames; it stops after the first result.
     */
    public void startSpotAndShowRect() {
        spotting = true;
        handler.removeCallbacks(spotTask);
        handler.postDelayed(spotTask, SPOT_DELAY_MS);
    }

    public void stopCamera() {
        spotting = false;
        handler.removeCallbacks(spotTask);
        cameraFrame = null;
        preview.setImageDrawable(null);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * Decodes one frame; returns the text of the code found, or null.
     */
    protected abstract String processBitmapData(Bitmap bitmap);

    private void spotFrame() {
        if (!spotting || cameraFrame == null) {
            return;
        }
        Bitmap frame = readFrame();
        String result = null;
        if (frame != null) {
            preview.setImageBitmap(frame);
            reportBrightness(frame);
            result = processBitmapData(frame);
        }
        if (result == null) {
            handler.postDelayed(spotTask, SPOT_DELAY_MS);
        } else if (delegate != null) {
            spotting = false;
            delegate.onScanQRCodeSuccess(result);
        }
    }

    private Bitmap readFrame() {
        try (InputStream in = new FileInputStream(cameraFrame)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Tells the delegate when the frame turns dark or light, from its average luminance. */
    private void reportBrightness(Bitmap frame) {
        Bitmap sample = Bitmap.createScaledBitmap(frame, 16, 16, true);
        long sum = 0;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                int color = sample.getPixel(x, y);
                sum += (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
            }
        }
        boolean isDark = sum / 256 < DARK_LUMINANCE;
        if (delegate != null && (dark == null || dark != isDark)) {
            dark = isDark;
            delegate.onCameraAmbientBrightnessChanged(isDark);
        }
    }

    public interface Delegate {
        /** 扫描到码的内容 */
        void onScanQRCodeSuccess(String result);

        /** 环境亮度变暗或变亮 */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /** 打开相机出错 */
        void onScanQRCodeOpenCameraError();
    }
}
