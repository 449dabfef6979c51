/*
 * A FrameLayout holding one ImageView, whose matrix places a decoded bitmap under a square frame
 * centred in the view. setImageSrc decodes a downsampled bitmap, and initMatrix fits it to cover
 * the frame, either at once or from onSizeChanged once the view has a size. Touch input drags and
 * pinches the shared matrix, and keepClipCovered pulls the image back after each change. clip
 * redraws the bitmap through that same matrix onto a square canvas shifted to the frame's corner,
 * so the output matches what the frame shows.
 */
package cn.talrolor.lib.qrcode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;

/**
 * 头像裁剪区域：图片可拖动、双指缩放，居中的正方形裁剪框之外用半透明遮罩盖住，clip() 取出框内的图片
 */
public class ClipViewLayout extends FrameLayout {
    /** 裁剪框距左右边缘的距离 (dp) */
    private static final int CLIP_MARGIN_DP = 30;
    /** 读入图片的最长边 (px)，避免大图占用过多内存 */
    private static final int MAX_IMAGE_SIZE = 1280;
    /** 最大放大倍数（相对于刚好铺满裁剪框） */
    private static final float MAX_SCALE = 4f;

    private final ImageView imageView;
    /**
     * Maps bitmap pixels to view coordinates; it only ever scales uniformly and translates.
     */
    private final Matrix matrix = new Matrix();
    private final RectF clipRect = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private boolean matrixReady;
    private float minScale;
    private float lastX;
    private float lastY;

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskPaint.setColor(Color.parseColor("#99000000"));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                // Clamps the step so the resulting scale stays between minScale and MAX_SCALE
                // times minScale. With minScale 0.5, current 1.8 and a gesture factor of 1.5, the
                // cap 2.0 / 1.8 gives about 1.11, and the scale lands at 2.0.
                float factor = Math.max(minScale / current, Math.min(MAX_SCALE * minScale / current, detector.getScaleFactor()));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepClipCovered();
                return true;
            }
        });
    }

    /**
     * 设置待裁剪的图片（file:// 或 content://）；图片铺满裁剪框并居中
     */
    public void setImageSrc(Uri uri) {
        if (uri == null) {
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only pass returns no bitmap but fills outWidth and outHeight; decode
            // opens a fresh stream for each pass.
            decode(uri, options);
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits. For a 4000 by 3000 image the
            // longest side goes 4000, 2000, then 1000, so inSampleSize is 4 and about 1000 by 750
            // is decoded.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = decode(uri, options);
            if (bitmap != null) {
                // 按屏幕密度显示（不缩放），框内所见与 clip() 取出的像素一致
                bitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
            }
        } catch (IOException e) {
            Logger.logWarn(LogModule.QRCODE_SCAN, "Can not read image [%s]", uri);
            bitmap = null;
        }
        imageView.setImageBitmap(bitmap);
        matrixReady = false;
        // Before layout the width is 0, so onSizeChanged does the fitting instead.
        if (getWidth() > 0) {
            initMatrix();
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * 裁剪框内的图片，框的大小；没有图片时返回 null
     */
    public Bitmap clip() {
        if (bitmap == null || getWidth() == 0) {
            return null;
        }
        if (!matrixReady) {
            initMatrix();
        }
        // The output has one pixel per view pixel of the frame; shifting the canvas by the frame's
        // corner puts that corner at the origin, so drawing through the same matrix copies just
        // the framed area.
        int size = Math.round(clipRect.width());
        Bitmap clipped = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipped);
        canvas.translate(-clipRect.left, -clipRect.top);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return clipped;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initMatrix();
    }

    /** Computes the clip frame for the current size and fits the image to cover it. */
    private void initMatrix() {
        // For a 1080 by 1920 view at density 3, the margin is 90 and the size is 900, so the frame
        // spans 90,510 to 990,1410. The frame is set even without a bitmap, so dispatchDraw can
        // still draw it.
        float margin = CLIP_MARGIN_DP * getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight()) - 2 * margin;
        clipRect.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        if (bitmap == null || size <= 0) {
            return;
        }
        // The larger ratio makes the image cover both sides of the frame: a 1000 by 750 bitmap
        // gets max(0.9, 1.2) = 1.2, shows at 1200 by 900 and is translated by -60, 510 to centre
        // it.
        minScale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
        matrix.setScale(minScale, minScale);
        matrix.postTranslate(clipRect.centerX() - bitmap.getWidth() * minScale / 2,
                clipRect.centerY() - bitmap.getHeight() * minScale / 2);
        imageView.setImageMatrix(matrix);
        matrixReady = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image the gesture is not consumed, so its later events are not delivered
        // here.
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch in progress; the last point is updated
                // on every move, so a drag does not jump after a pinch ends.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepClipCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the drag from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // If the lifted pointer had index 0, the other finger is index 1; otherwise it is
                // index 0.
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            default:
                break;
        }
        return true;
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reading only the X scale is enough, because the matrix never rotates or scales unevenly.
        return values[Matrix.MSCALE_X];
    }

    /** Moves the image back so that it always covers the whole clip frame. */
    private void keepClipCovered() {
        // Maps the bitmap bounds into view coordinates. For example, an image left edge at 120
        // with the frame's left edge at 90 gives a dx of -30.
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        float dx = 0;
        float dy = 0;
        if (image.left > clipRect.left) {
            dx = clipRect.left - image.left;
        } else if (image.right < clipRect.right) {
            dx = clipRect.right - image.right;
        }
        if (image.top > clipRect.top) {
            dy = clipRect.top - image.top;
        } else if (image.bottom < clipRect.bottom) {
            dy = clipRect.bottom - image.bottom;
        }
        matrix.postTranslate(dx, dy);
        // onScale and dragging change the matrix, but only this call hands the matrix to the
        // ImageView.
        imageView.setImageMatrix(matrix);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Path mask = new Path();
        // EVEN_ODD leaves the frame, which both rectangles cover, unfilled, so only the area
        // outside it is darkened.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addRect(clipRect, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawRect(clipRect, borderPaint);
    }
}
