package cn.talrolor.lib.widget.navigationbar.view;

import android.view.View;

import cn.talrolor.lib.widget.navigationbar.item.NavigationItem;
import cn.talrolor.lib.widget.navigationbar.model.NavigationGravity;

/**
 * A button of the navigation bar: an image under a text.
 */
public interface NavigationButton extends NavigationItem {

    /**
     * Width in dp; the bar's buttons have no width until this is called.
     */
    void setWidth(int width);

    void setText(CharSequence text);

    void setFontColor(String argb);

    /**
     * Size in sp.
     */
    void setFontSize(int size);

    /**
     * A base64-encoded image; null or empty clears it.
     */
    void setImage(String base64);

    void setImageResource(int resId);

    void setBold(boolean isBold);

    void setGravity(NavigationGravity gravity);

    String getTextString();

    void setOnClickListener(View.OnClickListener listener);
}
