/*
 * Static helpers that read app and display facts from a Context and adjust an Activity's window.
 * The window methods act on three separate controls: window flags, the status bar color, and the
 * decor view's system UI visibility bits. setTranslucentStatusBar and enableImmersiveMode
 * overwrite the visibility bits wholesale, while setLightStatusBarIcons edits one bit in place.
 * The call order inside the style helpers therefore decides which bits survive.
 */
package cn.talrolor.lib.util.system;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 设备、应用信息与窗口样式工具
 */
public class DevicesUtils {

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the package lookup fails; getVersionName returns an empty string in that
        // case.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimen by name. A resource id of 0 means it was not found, and the
        // height then falls back to 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context)) + 0.5F);
    }

    /**
     * 页面默认窗口：白色状态栏、深色图标
     */
    public static void initWindow(Activity activity) {
        setStatusBarColor(activity, Color.WHITE);
        // false sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws dark icons on API 23 and above;
        // older versions keep their default icons.
        setLightStatusBarIcons(activity, false);
    }

    public static void applyDefaultWindowStyle(Activity activity) {
        initWindow(activity);
    }

    /**
     * 消息页窗口：主题色状态栏、浅色图标
     */
    public static void applyMessageWindowStyle(Activity activity) {
        // This call must come before the icon call. It replaces all visibility bits, so running it
        // afterwards would erase the light-icon choice.
        setTranslucentStatusBar(activity);
        setLightStatusBarIcons(activity, true);
    }

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void setTranslucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // A translucent-status flag would override the custom color, and
        // DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    private static void setLightStatusBarIcons(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Reads the current bits first so that only the light-status-bar bit changes; light=true
        // clears that bit, which gives light icons.
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void enableImmersiveMode(Activity activity) {
        // Sets the bits outright, which also clears any light-status-bar bit, and lets content
        // draw behind a transparent status bar.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public static void disableImmersiveMode(Activity activity) {
        // Resets every visibility bit to zero but does not restore the status bar color.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        // Uses FLAG_FULLSCREEN, a window flag that is separate from the visibility bits the
        // immersive methods set.
        if (fullScreen) {
            hideStatusBar(activity);
        } else {
            showStatusBar(activity);
        }
    }

    public static void showStatusBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // A null label is allowed, and nothing happens if the clipboard service is
            // unavailable.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
