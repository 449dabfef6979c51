package cn.talrolor.lib.widget.navigationbar;

import cn.talrolor.lib.widget.navigationbar.api.NavigationBarFactory;

/**
 * Holds the app's navigation bar provider, installed at start by NavigationBarNode.
 */
public class NavigationBarManager {

    private static NavigationBarFactory provider;

    public static void setProvider(NavigationBarFactory navigationBarProvider) {
        provider = navigationBarProvider;
    }

    public static NavigationBarFactory getProvider() {
        return provider;
    }
}
