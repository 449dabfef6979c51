package cn.talrolor.lib.widget.navigationbar.api;

import android.content.Context;

import cn.talrolor.lib.widget.navigationbar.style.NavigationStyle;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;

/**
 * Provider of navigation bars: the default style and the bar view. The web container holds one
 * (WebComponentRegistry), the app holds another (NavigationBarManager).
 */
public interface NavigationBarFactory {

    /**
     * The default style; a new object on every call, so callers may change it.
     */
    NavigationStyle getNavigationStyle();

    /**
     * A new bar view for the given context.
     */
    NavigationBar createNavigationBar(Context context);
}
