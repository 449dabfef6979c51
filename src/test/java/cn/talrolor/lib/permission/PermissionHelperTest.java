/*
 * Drives PermissionHelper.requestCameraPermission under Robolectric and checks which
 * PermissionCallback methods fire, and in what order, through the shared events list. A denial is
 * simulated by building the PermissionActivity that the request starts and passing it a denied
 * result. The helper's settings dialog is then found by its fragment tag, and one of its buttons
 * is clicked. Each test must call host() first, because closeActivities tears down host and every
 * controller collected in requests.
 */
package cn.talrolor.lib.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.talrolor.lib.widget.R;
import cn.talrolor.lib.widget.dialog.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Callback events in arrival order. Tests compare its toString, for example "[result false,
     * settings]", so both order and count matter.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Appends one string per callback method, so one assertion on events covers the whole sequence
     * a request produced.
     */
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onCancelled() {
            events.add("cancelled");
        }

        @Override
        public void onResult(boolean allGranted) {
            events.add("result " + allGranted);
        }

        @Override
        public void onGoToSettings() {
            events.add("settings");
        }
    };

    /**
     * Set by host(). closeActivities dereferences it without a check, so every test has to call
     * host() before it ends.
     */
    private ActivityController<FragmentActivity> host;
    /**
     * Every PermissionActivity controller built by denyCamera, kept so that teardown can destroy
     * each one.
     */
    private final List<ActivityController<PermissionActivity>> requests = new ArrayList<>();

    private FragmentActivity host() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        return host.get();
    }

    @After
    public void closeActivities() {
        // Destroys each request screen, then walks the host through pause, stop and destroy in
        // lifecycle order.
        for (ActivityController<PermissionActivity> request : requests) {
            request.destroy();
        }
        host.pause().stop().destroy();
    }

    /** Requests the camera, lets the user deny it in AndPermission's screen, and returns the settings dialog. */
    private AlertDialog denyCamera(FragmentActivity activity) {
        PermissionHelper.requestCameraPermission(activity, callback);
        // getNextStartedActivity consumes the intent, so the second denial in a test sees only its
        // own new request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        // Only create() runs here, and the denied result is then handed in directly instead of
        // coming from a system permission prompt.
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, request).create();
        requests.add(controller);
        PermissionActivity permissionActivity = controller.get();
        permissionActivity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling 200 ms of looper time lets the posted work run, so the dialog fragment is added
        // before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AlertDialog dialog = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("alertDialog_permission");
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void denialOffersSettingsAndGoesThere() {
        FragmentActivity activity = host();
        AlertDialog dialog = denyCamera(activity);
        dialog.getDialog().findViewById(R.id.lib_widget_alertdialog_tv_confirm_btn).performClick();

        // The denial reports false first; the confirm button then adds settings and starts the
        // app-details screen whose data is "package:" plus this app's package name.
        assertEquals("[result false, settings]", events.toString());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Clearing events lets the second denial be checked on its own, where the cancel button
        // must add cancelled instead of settings.
        events.clear();
        dialog = denyCamera(activity);
        dialog.getDialog().findViewById(R.id.lib_widget_alertdialog_tv_cancel_btn).performClick();
        assertEquals("[result false, cancelled]", events.toString());
    }

    @Test
    public void grantedPermissionReportsTrueWithoutDialog() {
        FragmentActivity activity = host();
        // With the camera already granted, the only event is a true result, so no dialog step is
        // reached.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionHelper.requestCameraPermission(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[result true]", events.toString());
    }
}
