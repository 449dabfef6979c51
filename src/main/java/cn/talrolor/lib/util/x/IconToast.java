/*
 * Builds a centred toast with an icon beside its text, sized to three fifths of the screen width.
 * The public create methods choose the icon: success or error from a boolean, or a tips icon when
 * no flag is given. They pass it to a private create that inflates the view and sets duration,
 * centre gravity, text and drawable. Unlike BottomToast and CenterToast, it builds on the context
 * exactly as passed in.
 */
package cn.talrolor.lib.util.x;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.system.DevicesUtils;

public class IconToast extends Toast implements View.OnClickListener  {
    private View rootView;
    private TextView textView;
    private LinearLayout parentLayout;
    private ImageView iconView;

    protected IconToast(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.lib_utils_toast_view, null);
        parentLayout = rootView.findViewById(R.id.toast_parent_layout);
        textView = rootView.findViewById(R.id.toast_text);
        iconView = rootView.findViewById(R.id.toast_img);
        initLayout(context);
        // Clicks on the root, the text or the icon all reach onClick, which only logs.
        rootView.setOnClickListener(this);
        textView.setOnClickListener(this);
        iconView.setOnClickListener(this);
        setView(rootView);
    }

    private void initLayout(Context context) {
        // Float arithmetic then truncation, so a 1080-pixel-wide screen gives 648, and a
        // 1081-pixel one gives 648 as well.
        int width = (int) (DevicesUtils.getScreenWidth(context) * 3.0F / 5.0F);
        if (parentLayout != null) {
            // Only the width is overwritten; the other layout parameters stay as inflated, and the
            // null check skips this when the layout has no view with that id.
            ViewGroup.LayoutParams layoutParams = parentLayout.getLayoutParams();
            layoutParams.width = width;
            parentLayout.setLayoutParams(layoutParams);
        }
    }

    private static IconToast create(Context context, CharSequence content, @DrawableRes int iconRes,
                                   int length) {
        IconToast toast = new IconToast(context);
        toast.setDuration(length);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.textView.setText(content);
        Drawable drawable = ContextCompat.getDrawable(context, iconRes);
        toast.iconView.setImageDrawable(drawable);
        return toast;
    }

    public static IconToast create(Context context, @StringRes int contentResId, boolean success,
                                    int length) {
        String string = context.getString(contentResId);
        return create(context, string, success, length);
    }

    public static IconToast create(Context context, CharSequence content, boolean success,
                                    int length) {
        int iconRes = success ? R.drawable.lib_utils_msg_ok : R.drawable.lib_utils_msg_error;
        return create(context, content, iconRes, length);
    }

    /** 提示信息的toast */
    public static IconToast create(Context context, CharSequence content, int length) {
        int iconRes = R.drawable.lib_utils_msg_tips;
        return create(context, content, iconRes, length);
    }

    @Override
    public void onClick(View v) {
        Logger.logDebug("click.....");
    }
}
