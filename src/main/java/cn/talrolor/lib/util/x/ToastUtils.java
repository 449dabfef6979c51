/*
 * Collects static helpers that show toasts: plain and centred ones through CenterToast, long
 * system toasts through Toast.makeText, and throttled bottom toasts through BottomToast. The
 * throttled path passes two gates in order. First, at least 0.5 s must have passed since the
 * previous throttled call. Then the message must differ from the one shown within the last 2.5 s,
 * which is tracked in lastMessage and cleared by a delayed Handler post. All timing state lives in
 * static fields, so these limits are shared by every caller.
 */
package cn.talrolor.lib.util.x;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.widget.Toast;

import cn.talrolor.lib.util.log.Logger;

public class ToastUtils {
    /** 最小毫秒间隔 */
    private static final int MIN_INTERVAL_MS = 700;

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, which
     * must have one; the delayed clear runs on that thread.
     */
    private static Handler handler = new Handler();
    private static long lastToastTime;
    public static CharSequence lastMessage;
    private static long lastClickTime;
    private static long lastLongClickTime;

    public static boolean isRapidRepeat() {
        long currentTime = System.currentTimeMillis();
        // 毫秒
        long date = currentTime - lastToastTime;
        // A gap of zero or less is not treated as rapid. When a call is rapid, lastToastTime is
        // left alone, so the window counts from the last accepted call: with one accepted at 1000,
        // a call at 1500 returns true, and one at 1800 returns false and records 1800.
        if (0 < date && date < MIN_INTERVAL_MS) {
            return true;
        }
        lastToastTime = currentTime;
        return false;
    }

    public static void showToast(Context context, @StringRes int contentResourceId,
                                 boolean shortLong) {
        showToast(context, context.getString(contentResourceId), shortLong);
    }

    public static void showToast(Context context, @StringRes int contentResourceId,
                                 boolean shortLong, int errorType) {
        showToast(context, context.getString(contentResourceId), shortLong, errorType);
    }

    public static void showToast(Context context, CharSequence content, boolean shortLong) {
        CenterToast toast = CenterToast.create(context, content, shortLong, Toast.LENGTH_SHORT);
        toast.setAnimated(false).setCentered(true).show();
    }

    public static void showToast(Context context, CharSequence content, boolean shortLong, int errorType) {
        // errorType is passed through as the toast's duration.
        CenterToast toast = CenterToast.create(context, content, shortLong, errorType);
        toast.setAnimated(false).setCentered(true).show();
    }

    public static void showCenterToast(Context context, CharSequence content) {
        CenterToast toast = CenterToast.create2(context, content, Toast.LENGTH_SHORT);
        toast.setAnimated(false).setCentered(true).show();
    }

    public static void showCenterToast(Context context, @StringRes int contentResourceId) {
        CenterToast toast = CenterToast.create2(context, context.getString(contentResourceId), Toast.LENGTH_SHORT);
        toast.setAnimated(false).setCentered(true).show();
    }

    /** 显示系统的, 长时间显示 */
    public static void showSystemToast(Context context, @StringRes int contentResourceId) {
        Toast.makeText(context, context.getString(contentResourceId), Toast.LENGTH_LONG).show();
    }
    /** 显示系统的, 长时间显示 */
    public static void showSystemToast(Context context, CharSequence content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    /** 节流显示底部toast */
    public static void showThrottledToast(Context context, @StringRes int contentResourceId,
                                          boolean shortLong) {
        // 如果超过时间间隔
        if (isClickIntervalPassed()) {
            showUniqueToast(context, context.getString(contentResourceId), shortLong, false);
        } else {
            Logger.logError("点击太频繁，请稍后点击");
        }
    }
    /** 节流显示底部toast */
    public static void showThrottledToast2(Context context, @StringRes int contentResourceId,
                                          boolean shortLong) {
        // 如果超过时间间隔
        if (isClickIntervalPassed()) {
            showUniqueToast(context, context.getString(contentResourceId), shortLong, false);
        } else {
            Logger.logError("点击太频繁，请稍后点击");
        }
    }

    /** 节流显示底部toast */
    public static void showThrottledToast(Context context, CharSequence content, boolean shortLong) {
        // 如果超过时间间隔
        if (isClickIntervalPassed()) {
            showUniqueToast(context, content, shortLong, false);
        } else {
            Logger.logError("点击太频繁，请稍后点击");
        }
    }

    private static void showUniqueToast(Context context, CharSequence content,
                                        boolean shortLong, boolean animated) {
        // A null message is never shown. Each delayed clear empties lastMessage whatever it holds
        // by then, so if A shows at 0 and B at 1000, A's clear at 2500 lets B repeat from that
        // point.
        if (content != null && !content.equals(lastMessage)) {
            BottomToast toast = BottomToast.create(context, content, shortLong, Toast.LENGTH_SHORT);
            toast.setAnimated(animated).setCentered(false).show();
            lastMessage = content;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastMessage = null;
                    handler.removeCallbacks(null);
                }
            }, 2500);
        } else {
            Logger.logError("点击太频繁，请稍后点击");
        }
    }

    /** 时间间隔为0.5s */
    public static boolean isClickIntervalPassed() {
        long currentTime = System.currentTimeMillis();
        long spent = currentTime - lastClickTime;
        // lastClickTime is updated even when the check fails, so steady calls 300 ms apart keep
        // failing; the first call passes because the start value is zero.
        boolean passed = spent / 1000.0 >= 0.5;
        lastClickTime = currentTime;
        return passed;
    }

    /** 较长时间间隔为2.5s */
    public static boolean isLongIntervalPassed() {
        long currentTime = System.currentTimeMillis();
        long spent = currentTime - lastLongClickTime;
        // Same rule as isClickIntervalPassed, with a 2.5 s gap and its own timestamp.
        boolean passed = spent / 1000.0 >= 2.5;
        lastLongClickTime = currentTime;
        return passed;
    }
}
