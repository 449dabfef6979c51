package pl.droidsonroids.gif.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Class responsible for rendering modified {@link Bitmap}.
 */
public interface BitmapRenderer {

    /**
     * Sets the bounds in which {@link #draw(Canvas, Paint, Bitmap)} will be called.
     *
     * @param bounds the new bounds, cannot be {@code null}
     */
    void setBounds(Rect bounds);

    /**
     * Draws new bitmap on the {@code canvas}.
     *
     * @param canvas canvas to draw on
     * @param paint paint to apply
     * @param bitmap original bitmap
     */
    void draw(Canvas canvas, Paint paint, Bitmap bitmap);
}
