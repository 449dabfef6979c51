/*
 * Stand-in for WMRouter's components.RouterComponents: the replaceable activity launcher.
 */
package com.sankuai.waimai.router.components;

/**
 * Only the activity launcher is swappable, unlike WMRouter's.
 */
public class RouterComponents {
    private static DefaultActivityLauncher activityLauncher = new DefaultActivityLauncher();

    public static void setActivityLauncher(DefaultActivityLauncher launcher) {
        activityLauncher = launcher != null ? launcher : new DefaultActivityLauncher();
    }

    public static DefaultActivityLauncher getActivityLauncher() {
        return activityLauncher;
    }
}
