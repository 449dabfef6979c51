/*
 * Dialog fragment that shows a title, up to two content texts, an optional icon, cancel and
 * confirm buttons, and an optional close image. The static factories chain newInstance →
 * newInstanceWithIcon → newInstanceFull, store every value in an arguments Bundle, and
 * newInstanceWithClose adds the close flag. onCreateDialog reads the arguments into fields,
 * inflates the layout, binds and fills the views; onCreateView then sets the window width. A click
 * reports a text, a result code and a tag to ResultListener and then dismisses. The tags go into
 * saved state, but resultListener is kept only in a field.
 */
package cn.talrolor.lib.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talrolor.lib.util.compatible.SimpleDialogFragment;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.widget.R;

public class AlertDialog extends SimpleDialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {
    // 用户点击右上角关闭按钮
    public static final int RESULT_CLOSE = 3;

    // 用户点击"取消"按钮
    public static final int RESULT_CANCEL = 0;

    // 用户点击"确定"按钮
    public static final int RESULT_CONFIRM = 1;

    // 其他
    public static final int RESULT_OTHER = 2;

    /**
     * 点击取消、确定按钮回调接口
     */
    public interface ResultListener {

        /**
         * tag is the boxed intTag when intTag is zero or more, otherwise stringTag (see
         * notifyListener).
         */
        void onResult(String text, @IntRange(from = 0, to = 2) int which, Object tag);
    }

    // 点击回调接口对象
    private ResultListener resultListener;

    private String title = null;

    private String content = null;

    private String content2 = null;

    /**
     * 确定按钮
     */
    private String confirmText = null;

    /**
     * 取消按钮
     */
    private String cancelText = null;

    /**
     * -1 means unset; while intTag is negative, listeners receive stringTag instead.
     */
    private int intTag = -1;

    private String stringTag;

    public int getIntTag() {
        return intTag;
    }

    public void setIntTag(int intTag) {
        this.intTag = intTag;
    }

    public String getStringTag() {
        return stringTag;
    }

    public void setStringTag(String stringTag) {
        this.stringTag = stringTag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so both tags survive recreation; onCreateDialog reads them back before building
        // the views.
        outState.putInt("intTag", intTag);
        outState.putString("stringTag", stringTag);
    }

    /**
     * 创建访问withtitle和withcontents的实例
     *
     * @param title     设置标题
     * @param content   设置正文
     * @param confirmBt 设置确定按钮文本
     * @param cancelBt  设置取消按钮文本
     */
    public static AlertDialog newInstance(@Nullable String title, @Nullable String content, @Nullable String confirmBt,
            @Nullable String cancelBt, @Nullable ResultListener resultListener) {
        // An icon id of 0 means no icon, because refreshViews shows the icon only when the id is
        // positive.
        return newInstanceWithIcon(title, content, 0, confirmBt, cancelBt, resultListener);
    }

    /**
     * 创建访问withtitle和withcontents的实例
     * 可以设置右上角是否显示关闭按钮
     */
    public static AlertDialog newInstanceWithClose(@Nullable String title, @Nullable String content, @Nullable String confirmBt,
            @Nullable String cancelBt, boolean isShowRightTopClose, @Nullable ResultListener resultListener) {
        AlertDialog instance = newInstanceWithIcon(title, content, 0, confirmBt, cancelBt, resultListener);
        // newInstanceFull has just set this Bundle, so the flag lands beside the other arguments
        // that onCreateDialog reads.
        Bundle args = instance.getArguments();
        if (args != null) {
            args.putBoolean("isShowRightTopClose", isShowRightTopClose);
        }
        return instance;
    }

    /**
     * 创建访问withtitle和withcontents的实例
     *
     * @param title     设置标题
     * @param content   设置正文
     * @param confirmBt 设置确定按钮文本
     * @param cancelBt  设置取消按钮文本
     */
    public static AlertDialog newInstanceWithIcon(@Nullable String title, @Nullable String content, @DrawableRes int iconResId,
            @Nullable String confirmBt, @Nullable String cancelBt, @Nullable ResultListener resultListener) {
        return newInstanceFull(title, content, null, iconResId, confirmBt, cancelBt, resultListener);
    }

    /**
     * 创建访问withtitle和withcontents的实例
     *
     * @param title     设置标题
     * @param content   设置正文
     * @param confirmBt 设置确定按钮文本
     * @param cancelBt  设置取消按钮文本
     */
    public static AlertDialog newInstanceFull(@Nullable String title, @Nullable String content, @Nullable String content2,
            @DrawableRes int iconResId, @Nullable String confirmBt, @Nullable String cancelBt,
            @Nullable ResultListener resultListener) {
        // The listener goes straight into a field, not into the arguments Bundle.
        AlertDialog fragment = new AlertDialog();
        fragment.resultListener = resultListener;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putString("content2", content2);
        args.putString("confirmBtn", confirmBt);
        args.putString("cancelBtn", cancelBt);
        args.putInt("iconRes", iconResId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Blocks cancelling by outside touch and by the framework, and routes key events to onKey.
     * onCreateDialog calls it only when backCancelable is true.
     */
    public void applyDialogOptions(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(this);
    }

    /**
     * Defaults to false and is read in onCreateDialog, so it must be set before the dialog is
     * created. It is not written to saved state.
     */
    private boolean backCancelable;

    /**
     * 设置是否屏蔽返回键及点击外部取消
     *
     * @param backCancelable true:屏蔽 false:不屏蔽
     */
    public void setBackCancelable(boolean backCancelable) {
        this.backCancelable = backCancelable;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        Window win = getDialog().getWindow();
        if (win != null) {
            FragmentActivity context = getHostActivity();
            if (context != null) {
                DisplayMetrics dm = DevicesUtils.getDisplayMetrics(context);
                // 外层间隙
                float outMargin = 35.0F;
                // Makes the window 35 dp narrower than the screen on each side. For example, on a
                // 1080 px screen where 35 dp converts to 105 px, the width is 1080 − 2×105 = 870
                // px.
                win.setLayout(dm.widthPixels - DevicesUtils.dp2px(context, outMargin) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the tags from before recreation, overriding whatever the fields held.
        if (savedInstanceState != null) {
            intTag = savedInstanceState.getInt("intTag");
            stringTag = savedInstanceState.getString("stringTag");
        }
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            content = args.getString("content");
            content2 = args.getString("content2");
            confirmText = args.getString("confirmBtn");
            cancelText = args.getString("cancelBtn");
            iconRes = args.getInt("iconRes");
            // 右上角关闭标记
            showCloseButton = args.getBoolean("isShowRightTopClose");
        }
        FragmentActivity context = getHostActivity();
        if (context != null) {
            Dialog dialog = new Dialog(context, R.style.AlertDialogRoundCircleStyle);
            dialog.setContentView(R.layout.lib_widget_alertdialog);
            bindViews(dialog);
            refreshViews();
            // Without this flag the dialog keeps the default cancel behaviour and onKey is never
            // installed.
            if (backCancelable) {
                applyDialogOptions(dialog);
            }
            return dialog;
        } else {
            return null;
        }
    }

    @DrawableRes
    private int iconRes;

    private boolean showCloseButton;
    private TextView titleText;
    private TextView contentText;
    private TextView content2Text;
    private TextView cancelButton;
    private TextView confirmButton;
    private ImageView iconView;
    // 弹框右上角关闭按钮
    protected ImageView closeView;

    // 根布局
    protected View rootView;

    /**
     * Must run before refreshViews, which dereferences every field set here. Only the close image
     * gets its listener here; the two buttons get theirs in refreshViews.
     */
    private void bindViews(Dialog dialog) {
        titleText = dialog.findViewById(R.id.lib_widget_alertdialog_tv_title);
        contentText = dialog.findViewById(R.id.lib_widget_alertdialog_tv_content);
        content2Text = dialog.findViewById(R.id.lib_widget_alertdialog_tv_content2);
        cancelButton = dialog.findViewById(R.id.lib_widget_alertdialog_tv_cancel_btn);
        confirmButton = dialog.findViewById(R.id.lib_widget_alertdialog_tv_confirm_btn);
        iconView = dialog.findViewById(R.id.lib_widget_alertdialog_iv_icon);
        closeView = dialog.findViewById(R.id.lib_widget_alertdialog_right_close_img);
        closeView.setOnClickListener(this);
    }

    @SuppressLint("ResourceType")
    private void refreshViews() {
        // iconRes comes from the factories, where 0 means no icon.
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        titleText.setText(title);
        // Title margin rules: with a second content text the top margin is 10 dp; otherwise, with
        // an icon, it is 0; otherwise the layout's own margin is kept.
        if (!ViewUtils.isEmpty(title)) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            if (layoutParams != null) {
                if (!ViewUtils.isEmpty(content2)) {
                    layoutParams.topMargin = DevicesUtils.dp2px(getHostActivity(), 10.0F);
                } else if (iconRes > 0) {
                    layoutParams.topMargin = 0;
                }
            }
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (!ViewUtils.isEmpty(content)) {
            // The first content text gets a 5 dp top margin only when the second content text is
            // also present.
            if (!ViewUtils.isEmpty(content2)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentText.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.topMargin = DevicesUtils.dp2px(getHostActivity(), 5.0F);
                }
            }
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }
        if (!ViewUtils.isEmpty(content2)) {
            content2Text.setVisibility(View.VISIBLE);
        } else {
            content2Text.setVisibility(View.GONE);
        }
        // The texts are assigned even when their views are hidden, so a null or empty value simply
        // clears them.
        contentText.setText(content);
        content2Text.setText(content2);
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // 设置按钮是否可见
        ViewUtils.setVisible(closeView, showCloseButton);

    }

    /**
     * 取消、确定、关闭按钮回调方法
     *
     * @param view 被点击的按钮
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.lib_widget_alertdialog_tv_cancel_btn) {
            if (resultListener != null) {
                notifyListener(cancelText, RESULT_CANCEL);
            }
        } else if (viewId == R.id.lib_widget_alertdialog_tv_confirm_btn) {
            notifyListener(confirmText, RESULT_CONFIRM);
        } else if (viewId == R.id.lib_widget_alertdialog_right_close_img) {
            notifyListener(null, RESULT_CLOSE);
        }
        // Every click routed here dismisses the dialog, whether or not a listener was notified.
        dismissAllowingStateLoss();
    }

    private void notifyListener(String text, int which) {
        if (resultListener != null) {
            // A tag of 0 or more wins over stringTag. For example, intTag 0 with stringTag "a"
            // sends Integer 0.
            if (intTag >= 0) {
                resultListener.onResult(text, which, intTag);
            } else {
                resultListener.onResult(text, which, stringTag);
            }
        }
    }

    /**
     * 显示弹出框
     *
     * @param context 上下文
     * @param tag     Tag
     */
    public void showDialog(FragmentActivity context, String tag) {
        showDialog(context.getSupportFragmentManager(), tag);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // applyDialogOptions installs this listener. A back key is always consumed by returning
        // true, and dismiss runs only when backCancelable is false. Other keys fall through with
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backCancelable) {
                dismiss();
            }
            return true;
        }
        return false;
    }
}
