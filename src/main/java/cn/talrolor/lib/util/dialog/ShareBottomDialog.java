/*
 * Lays out five share targets as a bottom sheet and maps whichever one is tapped to a fixed result
 * string for the listener.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.talrolor.lib.util.R;

/**
 * 底部分享选择框：微信好友、朋友圈、QQ好友、复制链接、取消。
 * A platform choice reports sure=true with "wx", "wx_shape" or "qq"; copy and cancel report
 * sure=false with "copy" or "cancle". The dialog closes itself before reporting.
 */
public class ShareBottomDialog extends Dialog implements View.OnClickListener {

    public interface ShareBottomListener {
        void onResult(Dialog dialog, boolean sure, String result);
    }

    private final ShareBottomListener listener;

    /**
     * The activity is used only as the dialog's context.
     */
    public ShareBottomDialog(FragmentActivity activity, ShareBottomListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_util_dialog_share_bottom);
        Window window = getWindow();
        if (window != null) {
            // Bottom gravity, full width and wrapped height make the dialog sit as a strip along
            // the bottom of the screen. The window keeps its default background.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.lib_util_share_wx).setOnClickListener(this);
        findViewById(R.id.lib_util_share_wx_shape).setOnClickListener(this);
        findViewById(R.id.lib_util_share_qq).setOnClickListener(this);
        findViewById(R.id.lib_util_share_copy).setOnClickListener(this);
        findViewById(R.id.lib_util_share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // sure starts true, and only the copy and fallback branches clear it.
        boolean sure = true;
        String result;
        if (id == R.id.lib_util_share_wx) {
            result = "wx";
        } else if (id == R.id.lib_util_share_wx_shape) {
            result = "wx_shape";
        } else if (id == R.id.lib_util_share_qq) {
            result = "qq";
        } else if (id == R.id.lib_util_share_copy) {
            sure = false;
            result = "copy";
        } else {
            // This fallback catches the cancel view and any other id routed here, and reports all
            // of them as "cancle".
            sure = false;
            result = "cancle";
        }
        // Because dismissal comes before the callback, the sheet closes even when listener is
        // null. The dialog handed to onResult has already been dismissed.
        dismiss();
        if (listener != null) {
            listener.onResult(this, sure, result);
        }
    }
}
