/*
 * Lays out a back button, a title and a right button in one horizontal row and hands each out
 * through the NavigationBar getters so callers can style them separately. Height, padding and
 * background setters act on the bar itself, and height and padding values pass through
 * DisplayUtils.dpToPx before they are applied.
 */
package cn.talrolor.lib.widget.navigationbar.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.utils.DisplayUtils;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;
import cn.talrolor.lib.widget.navigationbar.view.NavigationButton;
import cn.talrolor.lib.widget.navigationbar.api.NavigationTitle;

public class DefaultNavigationBar extends LinearLayout implements NavigationBar {
    
    private DefaultNavigationButton backButton; 
    private DefaultNavigationTextView titleView;
    private DefaultNavigationButton rightButton;
    
    public DefaultNavigationBar(Context context) {
        super(context);
        
        backButton = new DefaultNavigationButton(context);
        rightButton = new DefaultNavigationButton(context);
        titleView = new DefaultNavigationTextView(context);
        
        this.setOrientation(LinearLayout.HORIZONTAL);
        // The buttons start at zero width with no weight, so they take no space until
        // DefaultNavigationButton.setWidth gives them a width; that method accepts these
        // LinearLayout params.
        addView(backButton, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        // Weight 1 gives the title all the width the two buttons leave.
        addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(rightButton, new LayoutParams(0, LayoutParams.MATCH_PARENT));
    }
    
    /**
     * 返回按钮
     * @return
     */
    @Override
    public NavigationButton getBackButton() {
        return backButton;
    }

    /**
     * 右按钮
     * @return
     */
    @Override
    public NavigationButton getRightButton() {
        return rightButton;
    }

    /**
     * 标题
     * @return
     */
    @Override
    public NavigationTitle getTitleView() {
        return titleView;
    }

    /**
     * 是否设置可见
     * @param isVisible
     */
    @Override
    public void setVisiable(boolean isVisible) {
        if (isVisible) {
            this.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the bar from its parent's layout, while the children use INVISIBLE
            // instead.
            this.setVisibility(View.GONE);
        }
    }

    /**
     * 设置导航条高度
     * @param height
     */
    @Override
    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Without a parent there are no layout params, so the call does nothing and the height is
        // not kept for later.
        if (layoutParams != null) {
            layoutParams.height = DisplayUtils.dpToPx(height);
            setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置左边距
     * @param leftPadding
     */
    @Override
    public void setLeftPadding(int leftPadding) {
        // Each padding setter replaces one side and rereads the other three, so the sides can be
        // set in any order.
        setPadding(DisplayUtils.dpToPx(leftPadding), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setRightPadding(int rightPadding) {
        setPadding(getPaddingLeft(), getPaddingTop(), DisplayUtils.dpToPx(rightPadding), getPaddingBottom());
    }

    @Override
    public void setTopPadding(int topPadding) {
        setPadding(getPaddingLeft(), DisplayUtils.dpToPx(topPadding), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setBottomPadding(int bottomPadding) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), DisplayUtils.dpToPx(bottomPadding));
    }

    @Override
    public void setBackgroundColor(String argb) {
        // Only non-empty strings of six or more characters are parsed, so "#FF0000" is applied
        // while "#F00" or "red" are only logged. A string that fails to parse, such as "#GG0000",
        // is caught and logged, and the old background stays.
        if (StringUtils.isNotEmpty(argb) && argb.length() >= 6) {
            try {
                setBackgroundColor(Color.parseColor(argb));
            } catch (Exception e) {
                Logger.logError(LogModule.WEBVIEW, e, "Parse color [%s] error", argb);
            }
        } else {
            Logger.logWarn(LogModule.WEBVIEW, "argb is illegal, argb: [%s]", argb);
        }
    }

    @Override
    public ViewGroup getView() {
        return this;
    }
}
