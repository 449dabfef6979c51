package cn.talrolor.lib.widget.navigationbar.item;

import android.view.View;

/**
 * One view of the navigation bar (the bar itself, its buttons or its title). Pages find them
 * through the web container's menu items by type; paddings are in dp, colours are "#(AA)RRGGBB".
 */
public interface NavigationItem {

    void setVisiable(boolean isVisible);

    void setLeftPadding(int leftPadding);

    void setRightPadding(int rightPadding);

    void setTopPadding(int topPadding);

    void setBottomPadding(int bottomPadding);

    void setBackgroundColor(String argb);

    View getView();
}
