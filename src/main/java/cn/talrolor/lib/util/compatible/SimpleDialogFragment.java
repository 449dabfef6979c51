package cn.talrolor.lib.util.compatible;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.talrolor.lib.util.log.Logger;

import java.lang.reflect.Field;

/**
 * Base dialog fragment that routes the dialog callbacks through a {@link DialogListenerWrapper}.
 */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * Used by reflection to reach private fields that DialogFragment declares itself, not a
     * subclass.
     */
    private static final Class dialogFragmentClass = DialogFragment.class;

    protected boolean destroyFlag = false;
    private FragmentActivity hostActivity;
    private FragmentCallback callback;
    /**
     * The fragment's own cancel and dismiss forwarding. Each shown dialog gets fresh proxies of
     * them in onActivityCreated; onDestroyView empties those proxies.
     */
    private final DialogInterface.OnCancelListener cancelForwarder;
    private final DialogInterface.OnDismissListener dismissForwarder;
    DialogListenerWrapper cancelProxy;
    DialogListenerWrapper listenerProxy;

    public interface FragmentCallback {
        /**
         * Called after {@link SimpleDialogFragment#onDismiss(DialogInterface)} has run the default implementation.
         *
         * @param fragment The fragment who dismissed.
         */
        void onDismissed(SimpleDialogFragment fragment);
        /**
         * reuseTag carries destroyFlag at destroy time.
         */
        void onDestroyed(SimpleDialogFragment fragment, boolean reuseTag);
    }

    public SimpleDialogFragment() {
        cancelForwarder = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.logWarn("onCancel");
                SimpleDialogFragment.this.onCancel(dialog);
            }
        };
        dismissForwarder = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Forwards to the fragment's own onDismiss, which then notifies the callback.
                Logger.logInfo("onDismiss");
                SimpleDialogFragment.this.onDismiss(dialog);
            }
        };
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so getHostActivity can still answer after getActivity returns null on detach.
        if (context != null && context instanceof FragmentActivity) {
            hostActivity = (FragmentActivity) context;
        }
    }

    /**
     * Method getActivity maybe returns null.
     * 
     * @return    The current activity, or else the activity the fragment was attached to.
     */
    public FragmentActivity getHostActivity() {
        final FragmentActivity activity = getActivity();
        return activity != null ? activity : hostActivity;
    }

    @Override
    public void onDestroy() {
        if (callback != null) {
            // Runs before super.onDestroy, while the fragment is still in its destroy state.
            callback.onDestroyed(this, destroyFlag);
        }
        super.onDestroy();
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        super.show(fm, tag);
    }

    public void showDialog(FragmentManager fm, String tag) {
        // DialogFragment.show sets these flags itself; this method adds the fragment directly, so
        // they are set here to keep dismiss bookkeeping in line. If a field name is missing, the
        // stack trace is printed and the dialog is still shown.
        try {// reset "mDismissed" flag
            Field field = dialogFragmentClass.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {// set "mShownByMe" flag
            Field field = dialogFragmentClass.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = fm.beginTransaction();
        // An already-added fragment is shown again, so the same tag is never added twice.
        if (this.isAdded()) {
            ft.show(this);
        } else {
            ft.add(this, tag);
        }
        // Commits even after state was saved. The dialog may then be lost on restore instead of
        // throwing.
        ft.commitAllowingStateLoss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.logInfo();
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo();
        super.onActivityCreated(savedInstanceState);

        // Set here because the dialog exists only after onCreateDialog.
        cancelProxy = DialogListenerWrapper.wrapCancel(cancelForwarder);
        listenerProxy = DialogListenerWrapper.wrapDismiss(dismissForwarder);
        getDialog().setOnCancelListener(cancelProxy);
        getDialog().setOnDismissListener(listenerProxy);
        // By default the dialog ignores back and outside touches; subclasses override shouldCancel
        // to allow them.
        getDialog().setCancelable(shouldCancel());
        getDialog().setCanceledOnTouchOutside(shouldCancel());
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger.logInfo("onCancel");
        super.onCancel(dialogInterface);
    }

    @Override
    public void onDismiss(DialogInterface di) {
        Logger.logInfo("onDismiss");
        // The default implementation runs first, so the callback sees the fragment already
        // dismissed.
        super.onDismiss(di);

        if (callback != null) {
            callback.onDismissed(this);
        }
    }

    @Override
    public void onDestroyView() {
        Logger.logInfo("onDestroyView");
        // Detaches the proxies and empties them so a dialog that outlives the view does not call
        // back into this fragment.
        if (getDialog() != null) {
            getDialog().setOnCancelListener(null);
            getDialog().setOnDismissListener(null);
        }
        if (cancelProxy != null) {
            cancelProxy.clear();
        }
        if (listenerProxy != null) {
            listenerProxy.clear();
        }
        super.onDestroyView();
    }

    /**
     * @return Whether the dialog may be dismissed.
     */
    public boolean isDismissible() {
        return true;
    }

    /**
     * Whether the dialog is cancelable and cancels on touch outside.
     */
    protected boolean shouldCancel() {
        return false;
    }
}
