package cn.talrolor.lib.widget.navigationbar.view;

import android.view.ViewGroup;

import cn.talrolor.lib.widget.navigationbar.api.NavigationTitle;
import cn.talrolor.lib.widget.navigationbar.item.NavigationItem;

/**
 * The navigation bar: a back button, a title and a right button in one row.
 */
public interface NavigationBar extends NavigationItem {

    NavigationButton getBackButton();

    NavigationButton getRightButton();

    NavigationTitle getTitleView();

    /**
     * Height in dp; takes effect once the bar has been added to its parent.
     */
    void setHeight(int height);

    @Override
    ViewGroup getView();
}
