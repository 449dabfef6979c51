/*
 * Forwards a dialog's cancel or dismiss callback to one wrapped listener. The factory used decides
 * which listener is set; the other stays null, so its callback does nothing. After clear, or after
 * the dialog window detaches once bindToDialog has run, both references are dropped and the dialog
 * reaches nothing through this wrapper.
 */
package cn.talrolor.lib.util.compatible;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

import cn.talrolor.lib.util.log.Logger;

/**
 * The wrapper of the dialog listeners.
 */
public final class DialogListenerWrapper implements
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private DialogInterface.OnCancelListener cancelListener;

    private DialogInterface.OnDismissListener dismissListener;

    public static DialogListenerWrapper wrapCancel(DialogInterface.OnCancelListener listener) {
        return new DialogListenerWrapper(listener);
    }

    public static DialogListenerWrapper wrapDismiss(DialogInterface.OnDismissListener listener) {
        return new DialogListenerWrapper(listener);
    }

    private DialogListenerWrapper(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    private DialogListenerWrapper(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void clear() {
        cancelListener = null;
        dismissListener = null;
    }

    /**
     * Precondition: the dialog must already have a window. The listener it adds empties this
     * wrapper when that window detaches.
     */
    public void bindToDialog(Dialog dialog) {
        dialog.getWindow().getDecorView().getViewTreeObserver()
                .addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
                // Nothing to do.
            }

            @Override
            public void onWindowDetached() {
                Logger.logWarn("ZZDialogFragment");
                cancelListener = null;
                dismissListener = null;
            }
        });
    }
}
