/*
 * PermissionCallback whose three methods do nothing, for callers that want no notice of the
 * outcome.
 */
package cn.talrolor.lib.permission;

/**
 * 空的实现
 */

public class EmptyPermissionCallback implements PermissionCallback {
    @Override
    public void onCancelled() {

    }

    @Override
    public void onResult(boolean allGranted) {

    }

    @Override
    public void onGoToSettings() {

    }
}
