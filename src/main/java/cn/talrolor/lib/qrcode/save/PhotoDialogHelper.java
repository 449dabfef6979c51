/*
 * Shows the photo bottom dialog for an activity and closes it on any choice, without acting on the
 * type chosen.
 */
package cn.talrolor.lib.qrcode.save;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.util.dialog.PhotoBottomDialog;

public class PhotoDialogHelper {

    private PhotoBottomDialog dialog;
    private final String tag;
    private final WriteCompleteListener listener;
    private FragmentActivity activity;

    public PhotoDialogHelper(String tag, WriteCompleteListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * Cancels any dialog left from an earlier call first, so at most one dialog is held at a time.
     */
    public void show(FragmentActivity activity) {
        this.activity = activity;
        dismissDialog();
        dialog = new PhotoBottomDialog(activity, new PhotoBottomDialog.OnSelectListener() {
            @Override
            public void onSelect(Dialog dialog, boolean isOk, String type) {
                dismissDialog();
            }
        });
        dialog.show();
    }
}
