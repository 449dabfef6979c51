/*
 * Builds a toast from the library's bottom-toast layout and places it near the bottom of the
 * screen by default, lifted by a shared pixel offset. Callers get an instance from one of the
 * static create methods, which use the application context and set duration, gravity and text,
 * then chain setAnimated and setCentered before show. Each show records the toast with a lazily
 * made ToastMonitor when monitoring is on, then shows it. If animated, it also slides the view
 * downward, first cancelling any slide still running from an earlier show.
 */
package cn.talrolor.lib.util.x;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.system.DevicesUtils;

public class BottomToast extends Toast implements Animator.AnimatorListener, View.OnClickListener {
    private View rootView;
    private LinearLayout parentLayout;
    private TextView textView;
    private boolean animated = false;
    private ViewPropertyAnimator animator;
    /**
     * offset is static and shared by every instance; centered belongs to each toast.
     */
    private static int offset;
    private boolean centered;
    private ToastMonitor monitor;

    protected BottomToast(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.lib_utils_bottom_toast_view, null);
        parentLayout = rootView.findViewById(R.id.bottom_toast_parent_layout);
        textView = rootView.findViewById(R.id.bottom_toast_text);
        initLayout(context);
        rootView.setOnClickListener(this);
        textView.setOnClickListener(this);
        // Recomputed from 100 dp on every construction; since the field is static, the most recent
        // value is the one all BottomToast instances use for their bottom offset.
        offset = DevicesUtils.dp2px(context, 100.0F);
        setView(rootView);
    }

    public BottomToast setCentered(boolean centered) {
        // create has already set this toast's gravity, so it is set again here.
        this.centered = centered;
        if (centered) {
            setGravity(Gravity.CENTER, 0, 0);
        } else {
            setGravity(Gravity.BOTTOM, 0, offset);
        }
        return this;
    }

    public boolean isCentered() {
        return centered;
    }

    public BottomToast setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public static BottomToast create(Context context, CharSequence content, int length) {
        Context appCtx = context.getApplicationContext();
        // Building on the application context keeps the toast from holding a reference to the
        // caller's Activity.
        BottomToast toast = new BottomToast(appCtx);
        toast.setDuration(length);
        // A new BottomToast has centered false, so this always sets BOTTOM gravity with offset as
        // the distance up from the bottom edge; setCentered can change it later.
        if (toast.centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setGravity(Gravity.BOTTOM, 0, offset);
        }
        toast.textView.setText(content);
        return toast;
    }

    public static BottomToast create(Context context, @StringRes int contentResId, boolean shortLong,
                                    int length) {
        String string = context.getString(contentResId);
        return create(context, string, shortLong, length);
    }

    public static BottomToast create(Context context, CharSequence content, boolean shortLong,
                                    int length) {
        return create(context, content, length);
    }

    public static BottomToast create2(Context context, CharSequence content, int length) {
        return create(context, content, length);
    }

    @Override
    public void show() {
        if (ToastMonitor.shouldMonitor()) {
            if (monitor == null) {
                monitor = new ToastMonitor();
            }
            monitor.record(this);
        }
        super.show();
        if (animator != null) {
            // Cancelling first means a repeat show never runs two slides on the same view; the
            // cancel also reaches onAnimationCancel, which logs an error.
            animator.cancel();
        }
        if (animated) {
        // Moves the view to a translationY of 100 pixels after a 200 ms delay, over 500 ms,
        // slowing toward the end; this toast receives the animation callbacks.
        animator = getView().animate().translationY(100f).setStartDelay(200).setDuration(500)
                .setInterpolator(new DecelerateInterpolator()).setListener(this);
        animator.start();
        }
    }

    private void initLayout(Context context) {
    }

    @Override
    public void onClick(View v) {
        Logger.logDebug("click.....");
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Logger.logDebug("anim end.....");
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        Logger.logError("anim cancel.....");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
