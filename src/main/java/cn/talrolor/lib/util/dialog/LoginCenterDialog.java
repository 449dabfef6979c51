/*
 * Shows a titleless dialog with a note and two buttons, and turns each button press into a
 * confirmed flag for the listener.
 */
package cn.talrolor.lib.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.talrolor.lib.util.R;

/**
 * 登录提示弹框：显示提示语，"去登录"和"取消"都通过 {@link LoginCenterDialogListener#onResult} 回调，是否关闭由调用方决定
 */
public class LoginCenterDialog extends Dialog implements View.OnClickListener {

    private final String note;
    private final LoginCenterDialogListener listener;

    public interface LoginCenterDialogListener {
        /**
         * @param confirmed true 为"去登录"，false 为"取消"
         */
        void onResult(Dialog dialog, boolean confirmed);
    }

    public LoginCenterDialog(Context context, String note, LoginCenterDialogListener listener) {
        super(context);
        this.note = note;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView; the platform throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_utils_login_center_dialog);
        ((TextView) findViewById(R.id.lib_utils_login_center_note_tv)).setText(note);
        findViewById(R.id.lib_utils_login_center_cancel_tv).setOnClickListener(this);
        findViewById(R.id.lib_utils_login_center_confirm_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Any click other than the confirm view reports false. The dialog is not dismissed
            // here, and with a null listener the buttons do nothing and the dialog stays open.
            listener.onResult(this, v.getId() == R.id.lib_utils_login_center_confirm_tv);
        }
    }
}
