package cn.talrolor.lib.widget.navigationbar;

import cn.talrolor.lib.widget.navigationbar.api.NavigationBar2;

/**
 * Holds the app's navigation bar provider, installed at start by NavigationBarNode.
 */
public class NavigationBarManager {

    private static NavigationBar2 provider;

    public static void setProvider(NavigationBar2 navigationBarProvider) {
        provider = navigationBarProvider;
    }

    public static NavigationBar2 getProvider() {
        return provider;
    }
}
