/*
 * Asks the user for runtime permissions through AndPermission and reports the outcome to a
 * PermissionCallback. Each public method passes a fixed permission set and a prompt message to
 * requestPermissions. A grant maps to onResult(true) and a denial to onResult(false). After a
 * denial, showSettingsDialog offers to open the app's system settings, so the callback can be
 * called a second time, through onGoToSettings or onCancelled.
 */
package cn.talrolor.lib.permission;

import android.Manifest;
import android.support.v4.app.FragmentActivity;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.system.SystemUtils;
import cn.talrolor.lib.widget.dialog.AlertDialog;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.Arrays;
import java.util.List;

/**
 * 权限申请封装
 */

public class PermissionHelper {
    public static void requestContactsPermission(final FragmentActivity activity, final PermissionCallback callback) {
        // Every public request passes showSettings as true, so a denial leads to the settings
        // prompt whenever the activity is still alive.
        requestPermissions(activity, new String[]{
                Manifest.permission.READ_CONTACTS
        }, "在设置中开启通讯录权限", true, callback);
    }

    public static void requestStoragePermission(final FragmentActivity activity, final PermissionCallback callback) {
        requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, "在设置中开启存储权限", true, callback);
    }

    public static void requestLocationPermission(final FragmentActivity activity, final PermissionCallback callback) {
        // The location set also carries READ_PHONE_STATE, so the user is asked for both in one
        // request.
        requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        }, "在设置中开启定位权限", true, callback);
    }

    public static void requestCameraPermission(final FragmentActivity activity, final PermissionCallback callback) {
        requestPermissions(activity, new String[]{
                Manifest.permission.CAMERA
        }, "在设置中开启相机权限", true, callback);
    }

    private static void requestPermissions(final FragmentActivity activity, final String[] permissions, final String message, final boolean showSettings, final PermissionCallback callback) {
        // Builds one AndPermission runtime request on the activity. start() shows the system
        // prompts, and the grant or deny action is later called with the permission list it
        // concerns.
        AndPermission.with(activity)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        Logger.logInfo(LogModule.PERMISSION,"onGranted permissions: [%s]", data);
                        callback.onResult(true);
                    }
                }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                Logger.logInfo(LogModule.PERMISSION,"onDenied permissions: [%s]", data);
                // onResult(false) comes before the dialog, so the caller reacts while the prompt
                // is being shown. The dialog's choice then arrives as a separate callback.
                callback.onResult(false);
                if (showSettings) {
                    showSettingsDialog(activity, message, callback);
                }
            }
        }).start();
    }

    private static void requestWithDexter(final FragmentActivity activity, final String[] permissions, final String message, final boolean showSettings, final PermissionCallback callback) {
        Dexter.withActivity(activity).withPermissions(permissions).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    Logger.logInfo(LogModule.PERMISSION,"onGranted permissions: [%s]", Arrays.asList(permissions));
                    callback.onResult(true);
                } else {
                    Logger.logInfo(LogModule.PERMISSION,"onDenied permissions: [%s]", Arrays.asList(permissions));
                    callback.onResult(false);
                    if (showSettings) {
                        showSettingsDialog(activity, message, callback);
                    }
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

            }
        }).check();
    }

    private static void showSettingsDialog(final FragmentActivity activity, final String message, final PermissionCallback callback) {
        // Empty title, the given message, and confirm and cancel buttons. Confirm opens this app's
        // settings page and calls onGoToSettings; any other action, cancel included, calls
        // onCancelled.
        AlertDialog dialog = AlertDialog.newInstance("", message, "去设置", "取消", new AlertDialog.ResultListener() {
            @Override
            public void onResult(String identifier, int action, Object data) {
                if (action == AlertDialog.RESULT_CONFIRM) {
                    SystemUtils.openAppSettings(activity);
                    callback.onGoToSettings();
                } else {
                    callback.onCancelled();
                }
            }
        });
        // A finishing activity gets no dialog, and the caller hears nothing beyond
        // onResult(false). If showing the dialog throws, the error is only printed, with the same
        // result.
        if (!activity.isFinishing()) {
            try {
                dialog.showDialog(activity.getSupportFragmentManager(), "alertDialog_permission");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
