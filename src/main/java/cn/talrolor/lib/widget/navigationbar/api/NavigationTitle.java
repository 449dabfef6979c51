/*
 * Setters for the title's text, colour ("#(AA)RRGGBB"), size, weight and horizontal alignment,
 * added to the box fields every bar item shares. GravityConverter.applyTitle drives them from a
 * style.
 */
package cn.talrolor.lib.widget.navigationbar.api;

import cn.talrolor.lib.widget.navigationbar.item.NavigationItem;
import cn.talrolor.lib.widget.navigationbar.model.NavigationGravity;

/**
 * The title of the navigation bar.
 */
public interface NavigationTitle extends NavigationItem {

    void setText(CharSequence text);

    void setFontColor(String argb);

    /**
     * Size in sp.
     */
    void setFontSize(int size);

    void setBold(boolean isBold);

    void setGravity(NavigationGravity gravity);

    String getTextString();
}
