package cn.talrolor.lib.widget.navigationbar;

import android.content.Context;

import cn.talrolor.lib.widget.navigationbar.api.NavigationBarFactory;
import cn.talrolor.lib.widget.navigationbar.style.NavigationStyle;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;

/**
 * The app's screens get their navigation bar and its style here; both come from the provider
 * installed in NavigationBarManager.
 */
public class NavigationBarProvider implements NavigationBarFactory {

    private static final NavigationBarProvider INSTANCE = new NavigationBarProvider();

    public static NavigationBarProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public NavigationStyle getNavigationStyle() {
        return NavigationBarManager.getProvider().getNavigationStyle();
    }

    @Override
    public NavigationBar createNavigationBar(Context context) {
        return NavigationBarManager.getProvider().createNavigationBar(context);
    }
}
