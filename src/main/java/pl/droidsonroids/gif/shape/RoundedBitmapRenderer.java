package pl.droidsonroids.gif.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.FloatRange;

/**
 * Rounded corners renderer implementation.
 */
public class RoundedBitmapRenderer implements BitmapRenderer {

    private float radius;

    private final RectF bounds = new RectF();

    private Shader shader;

    /**
     * @param radius rounded corners radius in pixels
     */
    public RoundedBitmapRenderer(@FloatRange(from = 0) float radius) {
        setRadius(radius);
    }

    /**
     * Sets a new rounded corners radius.
     *
     * @param radius rounded corners radius in pixels, if {@code radius < 0} it is converted to {@code radius = 0}
     *
     */
    public void setRadius(@FloatRange(from = 0) float radius) {
        // Negative radii become 0. An unchanged value returns early so the cached shader is kept.
        radius = Math.max(0, radius);
        if (radius == this.radius) {
            return;
        }
        this.radius = radius;
        shader = null;
    }

    /**
     * @return rounded corners radius, always greater or equal to 0
     */
    @FloatRange(from = 0)
    public float getRadius() {
        return radius;
    }

    @Override
    public void setBounds(Rect bounds) {
        this.bounds.set(bounds);
        // The shader matrix is derived from the bounds, so it must be rebuilt on the next draw.
        shader = null;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Bitmap bitmap) {
        // Zero radius skips the shader and stretches the bitmap into the bounds directly.
        if (radius == 0) {
            canvas.drawBitmap(bitmap, null, bounds, paint);
            return;
        }

        // The cached shader keeps the bitmap it was built from until bounds or radius change.
        if (shader == null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            final Matrix matrix = new Matrix();
            // Scale is applied before translation: a 100x50 bitmap in bounds (10,20)-(210,120) is
            // scaled 2x, then moved by (10,20).
            matrix.setTranslate(bounds.left, bounds.top);
            matrix.preScale(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
            shader.setLocalMatrix(matrix);
        }
        // The shader stays set on the caller's paint after this call.
        paint.setShader(shader);
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }
}
