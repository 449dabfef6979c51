/*
 * Supplies the default look and the view of the web page navigation bar. getNavigationStyle builds
 * a new NavigationStyle on each call, with the bar hidden, a centered bold title, and left and
 * right buttons. createNavigationBar returns a DefaultNavigationBar for the given context.
 * WebViewNode registers this class through WebComponentRegistry.setNavigationProvider.
 */
package cn.talrolor.lib.webview.core;

import android.content.Context;

import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBarFactory;
import cn.talrolor.lib.widget.navigationbar.model.NavigationGravity;
import cn.talrolor.lib.widget.navigationbar.style.NavigationStyle;
import cn.talrolor.lib.widget.navigationbar.impl.DefaultNavigationBar;

/**
 * Navigation bar related, change logic collection in this class
 *
 */
public class NavbarProvider implements NavigationBarFactory {
    // Navbar height (dp)
    private static final int NAVBAR_HEIGHT = 45;

    public NavbarProvider() {
    }

    /**
     * A new object is built on every call, so the styles it returns share nothing.
     */
    @Override
    public NavigationStyle getNavigationStyle() {
        // If you need to change the default style, come here
        NavigationStyle style = new NavigationStyle();
        // The bar starts hidden, and a page can show it through wv_style, whose navbar.visiable
        // value StyleUriInterceptor writes into this kind of style.
        style.setVisible(false);
        // NAVBAR_HEIGHT gives 45 dp.
        style.setHeight(NAVBAR_HEIGHT);

        // title
        style.getTitle().setVisible(true);
        style.getTitle().setFontSize(16);
        style.getTitle().setFontColor("#000000");
        style.getTitle().setBold(true);
        style.getTitle().setGravity(NavigationGravity.CENTER.getValue());

        // left button
        style.getLeftButton().setVisible(true);
        style.getLeftButton().setWidth(80);
        style.getLeftButton().setFontSize(14);
        style.getLeftButton().setBold(true);
        style.getLeftButton().setFontColor("#000000");
        style.getLeftButton().setGravity(NavigationGravity.LEFT.getValue());
        style.getLeftButton().setLeftPadding(12);
        style.getLeftButton().setTopPadding(12);
        style.getLeftButton().setBottomPadding(12);
        // Only the left button gets a default image; the right button has neither an image nor
        // text here.
        style.getLeftButton().setImageResource(R.drawable.lib_webview_core_btn_back);

        // right button
        style.getRightButton().setVisible(true);
        style.getRightButton().setWidth(80);
        style.getRightButton().setRightPadding(12);
        style.getRightButton().setFontSize(14);
        style.getRightButton().setBold(true);
        style.getRightButton().setFontColor("#000000");
        style.getRightButton().setGravity(NavigationGravity.RIGHT.getValue());
        return style;
    }

    @Override
    public NavigationBar createNavigationBar(Context context) {
        // If you need a custom navigation bar view, implement the NavigationBar interface and create it here
        return new DefaultNavigationBar(context);
    }
}
