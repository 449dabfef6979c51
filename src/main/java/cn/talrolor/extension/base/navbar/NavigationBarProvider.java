package cn.talrolor.extension.base.navbar;

import android.content.Context;
import android.view.Gravity;

import cn.talrolor.extension.base.R;
import cn.talrolor.lib.widget.navigationbar.base.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.base.NavigationBarFactory;
import cn.talrolor.lib.widget.navigationbar.impl.DefaultNavigationBar;
import cn.talrolor.lib.widget.navigationbar.style.NavigationGravity;
import cn.talrolor.lib.widget.navigationbar.style.NavigationStyle;

/**
 * Supplies the shared navigation bar style and creates DefaultNavigationBar views.
 */
public class NavigationBarProvider implements NavigationBarFactory {

    private static final int navBarHeight = 45;

    @Override
    public NavigationStyle getStyle() {
        // A new style is built on every call, so a caller that changes it does not affect others.
        NavigationStyle navigationStyle = new NavigationStyle();

        /* 主导航栏 */
        navigationStyle.setVisible(true);
        navigationStyle.setHeight(navBarHeight);

        /* 标题 */
        navigationStyle.getTitleStyle().setVisible(true);
        navigationStyle.getTitleStyle().setTextSize(18);
        navigationStyle.getTitleStyle().setTextColor("#000000");
        navigationStyle.getTitleStyle().setBold(true);
        navigationStyle.getTitleStyle().setGravity(NavigationGravity.CENTER.getValue());

        /* 作为ActionBar Home Icon */
        navigationStyle.getLeftStyle().setVisible(true);
        // setGravity takes Android Gravity constants, while setAlignment takes NavigationGravity
        // values.
        navigationStyle.getLeftStyle().setGravity(Gravity.BOTTOM);
        navigationStyle.getLeftStyle().setTextSize(16);
        navigationStyle.getLeftStyle().setBold(false);
        navigationStyle.getLeftStyle().setTextColor("#000000");
        navigationStyle.getLeftStyle().setAlignment(NavigationGravity.LEFT.getValue());
        navigationStyle.getLeftStyle().setPaddingLeft(14);
        navigationStyle.getLeftStyle().setPaddingTop(12);
        navigationStyle.getLeftStyle().setPaddingBottom(12);
        navigationStyle.getLeftStyle().setIconResource(R.drawable.extension_base_navbar_btn_back);

        /* 右边 */
        navigationStyle.getRightStyle().setVisible(true);
        navigationStyle.getRightStyle().setGravity(Gravity.BOTTOM);
        navigationStyle.getRightStyle().setPaddingRight(12);
        navigationStyle.getRightStyle().setTextSize(16);
        navigationStyle.getRightStyle().setBold(false);
        navigationStyle.getRightStyle().setTextColor("#000000");
        navigationStyle.getRightStyle().setAlignment(NavigationGravity.RIGHT.getValue());
        navigationStyle.getRightStyle().setPaddingRight(14);
        navigationStyle.getRightStyle().setPaddingTop(12);
        navigationStyle.getRightStyle().setPaddingBottom(12);

        return navigationStyle;
    }

    @Override
    public NavigationBar createNavigationBar(Context context) {
        // A new bar is created per call, tied to the given context.
        return new DefaultNavigationBar(context);
    }

}
