/*
 * Receives the outcome of a permission request and of the settings prompt that may follow it.
 */
package cn.talrolor.lib.permission;

/**
 * 权限 获取回调
 */

public interface PermissionCallback {
    void onCancelled();

    void onResult(boolean allGranted);

    /**
     * 用户已前往设置页面
     */
    void onGoToSettings();
}
