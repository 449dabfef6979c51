/*
 * Shows a titleless, full-width sheet pinned to the bottom of the screen with camera, album and
 * cancel choices. The two source choices go to the listener, while cancel is handled inside the
 * dialog.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.talrolor.lib.util.R;

/**
 * 选择图片来源的底部弹框："拍照"回调 type "camera"，"从相册选择"回调 type "photo"；"取消"只关闭弹框
 */
public class PhotoBottomDialog extends Dialog implements View.OnClickListener {

    private final OnSelectListener listener;

    public interface OnSelectListener {
        /**
         * @param type "photo" 相册，"camera" 拍照
         */
        void onSelect(Dialog dialog, boolean isOk, String type);
    }

    public PhotoBottomDialog(Context context, OnSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_utils_photo_bottom_dialog);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Width fills the screen and height wraps the content, after gravity has placed the
            // dialog at the bottom.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.lib_utils_photo_bottom_camera_tv).setOnClickListener(this);
        findViewById(R.id.lib_utils_photo_bottom_photo_tv).setOnClickListener(this);
        findViewById(R.id.lib_utils_photo_bottom_cancel_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lib_utils_photo_bottom_cancel_tv) {
            // cancel() closes the dialog and fires any OnCancelListener; the select listener is
            // not called.
            cancel();
        } else if (listener != null) {
            // isOk is always true. The camera view maps to "camera" and the only other view, the
            // album, to "photo". The dialog stays open, so the listener has to dismiss it.
            listener.onSelect(this, true, id == R.id.lib_utils_photo_bottom_camera_tv ? "camera" : "photo");
        }
    }
}
