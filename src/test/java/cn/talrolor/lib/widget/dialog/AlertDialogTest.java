/*
 * Checks the dialog widgets and toasts. AlertDialog reports each button press to its
 * ResultListener as (text, result code, tag), dismisses itself and hides the optional parts it was
 * not given. A SimpleDialogFragment subclass receives onCancel each time it is shown and
 * cancelled, and the two toast classes report the gravity set on them. Every host activity comes
 * from host(), which records its controller so closeHosts can take each one down to destroy after
 * the test.
 */
package cn.talrolor.lib.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.talrolor.lib.util.compatible.SimpleDialogFragment;
import cn.talrolor.lib.util.x.BottomToast;
import cn.talrolor.lib.util.x.CenterToast;
import cn.talrolor.lib.widget.R;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

    /**
     * One entry per listener call, in call order, holding text, result code and tag.
     */
    private final List<Object[]> results = new ArrayList<>();

    private final AlertDialog.ResultListener listener = new AlertDialog.ResultListener() {
        @Override
        public void onResult(String text, int which, Object tag) {
            results.add(new Object[]{text, which, tag});
        }
    };

    /**
     * Every host built during a test, so all of them are destroyed afterwards.
     */
    private final List<ActivityController<FragmentActivity>> hosts = new ArrayList<>();

    private FragmentActivity host() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        hosts.add(controller);
        return controller.get();
    }

    @After
    public void closeHosts() {
        for (ActivityController<FragmentActivity> controller : hosts) {
            controller.pause().stop().destroy();
        }
    }

    private void showAndClick(AlertDialog dialog, int viewId) {
        FragmentActivity activity = host();
        dialog.showDialog(activity, "alert");
        // Idling runs the fragment transaction, so the dialog and its views exist before the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(viewId).performClick();
        // A second idle commits the dismissal; isAdded() being false shows the dialog removed
        // itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void buttonsReportTheirTextResultAndTag() {
        AlertDialog confirm = AlertDialog.newInstance("标题", "内容", "确定", "取消", listener);
        confirm.setStringTag("logout");
        // Confirm reports its own button text, RESULT_CONFIRM and the string tag.
        showAndClick(confirm, R.id.lib_widget_alertdialog_tv_confirm_btn);

        AlertDialog cancel = AlertDialog.newInstance("标题", "内容", "确定", "取消", listener);
        cancel.setIntTag(7);
        // With both tags set, the reported tag is the int 7 and not the string.
        cancel.setStringTag("ignored");
        showAndClick(cancel, R.id.lib_widget_alertdialog_tv_cancel_btn);

        AlertDialog close = AlertDialog.newInstanceWithClose("标题", "内容", "确定", "取消", true, listener);
        close.setStringTag("closeTag");
        // The close image reports null text and RESULT_CLOSE with the string tag.
        showAndClick(close, R.id.lib_widget_alertdialog_right_close_img);

        assertEquals(3, results.size());
        assertEquals("确定", results.get(0)[0]);
        assertEquals(AlertDialog.RESULT_CONFIRM, results.get(0)[1]);
        assertEquals("logout", results.get(0)[2]);
        assertEquals("取消", results.get(1)[0]);
        assertEquals(AlertDialog.RESULT_CANCEL, results.get(1)[1]);
        // Compared as Objects, so the stored tag must be an Integer equal to 7.
        assertEquals(7, results.get(1)[2]);
        assertNull(results.get(2)[0]);
        assertEquals(AlertDialog.RESULT_CLOSE, results.get(2)[1]);
        assertEquals("closeTag", results.get(2)[2]);
    }

    @Test
    public void closeButtonShowsOnlyWhenAsked() {
        // newInstance with a null title gives a dialog without the close button, title or icon,
        // all three GONE.
        AlertDialog dialog = AlertDialog.newInstance(null, "内容", "确定", "取消", listener);
        FragmentActivity activity = host();
        dialog.showDialog(activity, "alert");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.lib_widget_alertdialog_right_close_img).getVisibility());
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.lib_widget_alertdialog_tv_title).getVisibility());
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.lib_widget_alertdialog_iv_icon).getVisibility());
    }

    /** A dialog that allows cancelling and counts its onCancel calls. */
    public static class CancelableDialog extends SimpleDialogFragment {
        /**
         * Counts onCancel calls so each showing can be checked.
         */
        int cancels;

        @Override
        protected boolean shouldCancel() {
            // Allows cancelling, so cancel() on the dialog reaches onCancel.
            return true;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // The base handling runs before the count is raised.
            super.onCancel(dialog);
            cancels++;
        }
    }

    @Test
    public void cancelReachesTheFragmentEachTimeItIsShown() {
        CancelableDialog dialog = new CancelableDialog();
        FragmentActivity activity = host();
        // The same fragment instance is shown twice; the count must read 1 and then 2, so
        // cancelling still works after it has been removed and added again.
        for (int shown = 1; shown <= 2; shown++) {
            dialog.showDialog(activity.getSupportFragmentManager(), "cancelable");
            shadowOf(Looper.getMainLooper()).idle();
            dialog.getDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown, dialog.cancels);
            assertFalse(dialog.isAdded());
        }
    }

    @Test
    public void toastsTakeThePlacementSetOnThem() {
        // BottomToast defaults to BOTTOM and setCentered(true) moves it to CENTER; CenterToast
        // defaults to CENTER and setCentered(false) moves it to TOP.
        assertEquals(Gravity.CENTER, BottomToast.create(RuntimeEnvironment.getApplication(), "a", 0).setCentered(true).getGravity());
        assertEquals(Gravity.BOTTOM, BottomToast.create(RuntimeEnvironment.getApplication(), "b", 0).getGravity());
        assertEquals(Gravity.TOP, CenterToast.create(RuntimeEnvironment.getApplication(), "c", 0).setCentered(false).getGravity());
        assertEquals(Gravity.CENTER, CenterToast.create(RuntimeEnvironment.getApplication(), "d", 0).getGravity());
    }
}
