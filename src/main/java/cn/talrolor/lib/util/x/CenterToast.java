/*
 * Builds a toast from the same bottom-toast layout as BottomToast but centres it by default. The
 * static create methods take the application context, set duration and text, and apply gravity
 * from the centered flag, which starts true. setCentered switches between the screen centre and
 * the top edge, with no offset in either case. show records the toast with a lazily created
 * ToastMonitor when monitoring is enabled, displays it, and can start a downward slide after
 * cancelling any earlier one.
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

public class CenterToast extends Toast implements Animator.AnimatorListener, View.OnClickListener {
    private View rootView;
    private LinearLayout parentLayout;
    private TextView textView;
    private boolean animated = false;
    private ViewPropertyAnimator animator;
    private static int offset;
    /**
     * Each toast starts centered; setCentered moves that toast only.
     */
    private boolean centered = true;
    private ToastMonitor monitor;

    protected CenterToast(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.lib_utils_bottom_toast_view, null);
        parentLayout = rootView.findViewById(R.id.bottom_toast_parent_layout);
        textView = rootView.findViewById(R.id.bottom_toast_text);
        initLayout(context);
        rootView.setOnClickListener(this);
        textView.setOnClickListener(this);
        // Static and recomputed from 30 dp whenever any CenterToast is built, so all instances
        // share the latest value.
        offset = DevicesUtils.dp2px(context, 30.0F);
        setView(rootView);
    }

    public CenterToast setCentered( boolean centered) {
        this.centered = centered;
        if (centered) {
            setGravity(Gravity.CENTER, 0, 0);
        } else {
            setGravity(Gravity.TOP, 0, 0);
        }
        return this;
    }

    public boolean isCentered() {
        return centered;
    }

    public CenterToast setAnimated( boolean animated) {
        this.animated = animated;
        return this;
    }

    public static CenterToast create(Context context, CharSequence content, int length){
        // Using the application context means the toast keeps no reference to the caller's
        // Activity.
        Context appCtx = context.getApplicationContext();
        CenterToast toast = new CenterToast(appCtx);
        toast.setDuration(length);
        // centered is true on a new CenterToast, so create always centres it; ToastUtils still
        // calls setCentered(true) afterwards.
        if (toast.centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setGravity(Gravity.TOP, 0, 0);
        }
        toast.textView.setText(content);
        return toast;
    }

    /**
     * Resolves the string resource with the caller's context, then goes through the CharSequence
     * overload to the three-argument create.
     */
    public static CenterToast create(Context context, @StringRes int contentResId, boolean shortLong,
                                    int length) {
        String string = context.getString(contentResId);
        return create(context, string, shortLong, length);
    }

    public static CenterToast create(Context context, CharSequence content, boolean shortLong,
                                    int length) {
        return create(context, content, length);
    }

    public static CenterToast create2(Context context, CharSequence content, int length) {
        return create(context, content, length);
    }

    @Override
    public void show() {
        // The monitor is made once per toast and then records every show while
        // ToastMonitor.shouldMonitor() is true.
        if (ToastMonitor.shouldMonitor()) {
            if (monitor == null) {
                monitor = new ToastMonitor();
            }
            monitor.record(this);
        }
        super.show();
        if (animator != null) {
            // Stops the slide from a previous show, so a repeated show starts a fresh one instead
            // of running two on the same view.
            animator.cancel();
        }
        if (animated) {
        // Slides the view to a translationY of 100 pixels, starting 200 ms after show and lasting
        // 500 ms with deceleration.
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

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

}
