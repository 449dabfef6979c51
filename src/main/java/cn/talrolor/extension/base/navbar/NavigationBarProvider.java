/*
 * Gives the navigation-bar library its app-wide look and its bar view once NavigationBarNode
 * registers this provider. getNavigationStyle builds a new NavigationStyle on each call. The style
 * has a visible bar of fixed height and a bold, centered black title. It has a left button with
 * the back-arrow image and a text-only right button, both 80 wide with 16-size black non-bold
 * text. createNavigationBar returns a new DefaultNavigationBar for the given context, so each
 * caller gets its own view.
 */
package cn.talrolor.extension.base.navbar;

import android.content.Context;

import cn.talrolor.extension.base.R;
import cn.talrolor.lib.widget.navigationbar.api.NavigationBarFactory;
import cn.talrolor.lib.widget.navigationbar.impl.DefaultNavigationBar;
import cn.talrolor.lib.widget.navigationbar.model.NavigationGravity;
import cn.talrolor.lib.widget.navigationbar.style.NavigationStyle;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;

public class NavigationBarProvider implements NavigationBarFactory {

    /**
     * Height of the main bar; only getNavigationStyle reads it.
     */
    private static final int navBarHeight = 45;

    @Override
    public NavigationStyle getNavigationStyle() {
        NavigationStyle navigationStyle = new NavigationStyle();

        /* 主导航栏 */
        navigationStyle.setVisible(true);
        navigationStyle.setHeight(navBarHeight);

        /* 标题 */
        navigationStyle.getTitle().setVisible(true);
        navigationStyle.getTitle().setFontSize(18);
        navigationStyle.getTitle().setFontColor("#000000");
        navigationStyle.getTitle().setBold(true);
        navigationStyle.getTitle().setGravity(NavigationGravity.CENTER.getValue());

        /* 作为ActionBar Home Icon */
        navigationStyle.getLeftButton().setVisible(true);
        // Bar buttons have no width until the style gives one.
        navigationStyle.getLeftButton().setWidth(80);
        navigationStyle.getLeftButton().setFontSize(16);
        navigationStyle.getLeftButton().setBold(false);
        navigationStyle.getLeftButton().setFontColor("#000000");
        navigationStyle.getLeftButton().setGravity(NavigationGravity.LEFT.getValue());
        // The top and bottom padding of 12 match the right button's, so both buttons get the same
        // vertical insets.
        navigationStyle.getLeftButton().setLeftPadding(14);
        navigationStyle.getLeftButton().setTopPadding(12);
        navigationStyle.getLeftButton().setBottomPadding(12);
        // Only the left button gets an image; the right button is set up for text alone.
        navigationStyle.getLeftButton().setImageResource(R.drawable.extension_base_navbar_btn_back);

        /* 右边 */
        navigationStyle.getRightButton().setVisible(true);
        navigationStyle.getRightButton().setWidth(80);
        navigationStyle.getRightButton().setRightPadding(12);
        navigationStyle.getRightButton().setFontSize(16);
        navigationStyle.getRightButton().setBold(false);
        navigationStyle.getRightButton().setFontColor("#000000");
        navigationStyle.getRightButton().setGravity(NavigationGravity.RIGHT.getValue());
        navigationStyle.getRightButton().setRightPadding(14);
        navigationStyle.getRightButton().setTopPadding(12);
        navigationStyle.getRightButton().setBottomPadding(12);

        return navigationStyle;
    }

    @Override
    public NavigationBar createNavigationBar(Context context) {
        return new DefaultNavigationBar(context);
    }

}
