/*
 * Caches the default display's pixel size, density and size in dp in public statics that init
 * fills once. dpToPx converts from the cached density, and scaledToPx also scales horizontal sizes
 * against a screen 320 dp wide. The remaining helpers read metrics from a Context directly and
 * need no init.
 */
package cn.talrolor.lib.util.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import cn.talrolor.lib.util.system.DevicesUtils;

public class DisplayUtils {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int screenWidthDp;
    public static int screenHeightDp;
    private static boolean initialized;

    public static void init(Context ctx) {
        // A null context leaves initialized false, so a later call can still fill the fields;
        // until then they stay 0 and dpToPx returns 0.
        if (initialized || ctx == null) return;
        initialized = true;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        screenWidthDp = (int) (screenWidth / dm.density);//屏幕宽度(dp)
        screenHeightDp = (int) (screenHeight / dm.density);//屏幕高度(dp)
    }

    public static int dpToPx(float dips) {
        // Adding 0.5 before the cast rounds to nearest for non-negative values; e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dips * density + 0.5f);
    }

    public static int scaledToPx(float dips) {
        if (screenWidthDp == 320) return dpToPx(dips);
        // Example: width 360 dp, density 3 and 10 dips give 10*360/320 = 11.25 dp, then 33.75 +
        // 0.5, which truncates to 34 px.
        return dpToPx(dips * screenWidthDp / 320f);
    }

    public static void setPaddingDp(View view, float left, float top, float right, float bottom) {
        view.setPadding(scaledToPx(left), dpToPx(top), scaledToPx(right), dpToPx(bottom));
    }

    public static int dpToPxWithContext(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static int calcItemWidth(Context ctx, int padding, int rowCount, int spacing) {
        // Example: 1080 px wide, padding 30, 3 per row and spacing 15 give (1080 - 60 - 30) / 3 =
        // 330; a rowCount of 0 throws ArithmeticException.
        return (DevicesUtils.getScreenWidth(ctx) - 2 * padding - (rowCount - 1) * spacing) / rowCount;
    }

    public static boolean isHighDensity(Context context) {
        if (context == null) return false;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Density 2.0 gives 320 dpi, which is not above DENSITY_XHIGH (320), so the result is
        // false; density 3.0 gives 480, so true.
        int dpi = (int) (DisplayMetrics.DENSITY_DEFAULT * dm.density);
        return dpi > DisplayMetrics.DENSITY_XHIGH;
    }

    public static int getScaledHeight(Activity ctx, boolean withButton) {
        int width = DevicesUtils.getScreenWidth(ctx);
        int base = (int) (width * 379f / 1080);
        if (withButton) base += DevicesUtils.getStatusBarHeight(ctx);
        return base;
    }

}
