/*
 * Clips its child views to a rounded rectangle. It draws a white rounded rect into an offscreen
 * layer, then draws the children into a second layer whose paint uses SRC_IN, so only child pixels
 * over the rounded rect remain once the layers are restored. The layer and shape bounds are
 * refreshed on every layout. The radius starts at 3 scaled by screen density, and setCorner
 * replaces it with a raw pixel value.
 */
package cn.talrolor.lib.widget.corner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CornerView extends FrameLayout {
    private final RectF rect = new RectF();
    /**
     * Read as dp: initPaints multiplies it by density, so 3 on a density-2.0 screen becomes 6 px.
     */
    private float cornerRadius = 3;
    private final Paint maskPaint = new Paint();
    private final Paint fillPaint = new Paint();

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CornerView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        final float density = getResources().getDisplayMetrics().density;
        cornerRadius = cornerRadius * density;
        // 否则父布局绘制时跳过 draw()，圆角不生效
        setWillNotDraw(false);
    }

    /**
     * Taken as pixels with no density scaling, unlike the default set in initPaints.
     */
    public void setCorner(float r) {
        cornerRadius = r;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = getWidth();
        final int height = getHeight();
        // Covers the whole view in its own coordinates and serves draw as both the layer bounds
        // and the mask shape.
        rect.set(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        // A zero or negative radius skips both layers and draws the view unclipped.
        if (cornerRadius > 0) {
            final int multiplyFlags = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                    | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
            // The first layer receives the white rounded rect, which acts as the mask.
            final int saveCount = canvas.saveLayer(rect, fillPaint, multiplyFlags);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
            // Restoring this layer onto the mask layer applies SRC_IN and keeps only children
            // inside the rounded rect. restoreToCount then restores both layers.
            canvas.saveLayer(rect, maskPaint, multiplyFlags);
            super.draw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.draw(canvas);
        }
    }
}
