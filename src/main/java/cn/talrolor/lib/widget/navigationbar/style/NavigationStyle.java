package cn.talrolor.lib.widget.navigationbar.style;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;

import cn.talrolor.lib.widget.navigationbar.model.NavigationItem;

/**
 * Style of a navigation bar: the bar, its title, its back (left) and right buttons, and the
 * status bar above it. GravityConverter.apply copies it onto a NavigationBar. A field left null
 * is not applied. Height and paddings are in dp, colours "#(AA)RRGGBB".
 */
@Keep
public class NavigationStyle {

    private Boolean visible;
    private Integer height;
    private Integer leftPadding;
    private Integer rightPadding;
    private Integer topPadding;
    private Integer bottomPadding;
    private String backgroundColor;
    private NavigationItem title = new NavigationItem();
    private NavigationItem leftButton = new NavigationItem();
    private NavigationItem rightButton = new NavigationItem();
    private StatusBar statusBar = new StatusBar();

    /**
     * A deep copy, so a page's wv_style changes the copy and not the provider's style.
     */
    public NavigationStyle copy() {
        return JSON.parseObject(JSON.toJSONString(this), NavigationStyle.class);
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getLeftPadding() {
        return leftPadding;
    }

    public void setLeftPadding(Integer leftPadding) {
        this.leftPadding = leftPadding;
    }

    public Integer getRightPadding() {
        return rightPadding;
    }

    public void setRightPadding(Integer rightPadding) {
        this.rightPadding = rightPadding;
    }

    public Integer getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(Integer topPadding) {
        this.topPadding = topPadding;
    }

    public Integer getBottomPadding() {
        return bottomPadding;
    }

    public void setBottomPadding(Integer bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public NavigationItem getTitle() {
        return title;
    }

    public void setTitle(NavigationItem title) {
        this.title = title;
    }

    public NavigationItem getLeftButton() {
        return leftButton;
    }

    public void setLeftButton(NavigationItem leftButton) {
        this.leftButton = leftButton;
    }

    public NavigationItem getRightButton() {
        return rightButton;
    }

    public void setRightButton(NavigationItem rightButton) {
        this.rightButton = rightButton;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public void setStatusBar(StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    /**
     * Status bar part of the style. It is applied only when effective is true: visible shows or
     * hides the status bar, immersive lets the page draw under a translucent status bar.
     */
    @Keep
    public static class StatusBar {

        private Boolean visible;
        private Boolean immersive;
        private Boolean effective;

        public Boolean getVisible() {
            return visible;
        }

        public void setVisible(Boolean visible) {
            this.visible = visible;
        }

        public Boolean getImmersive() {
            return immersive;
        }

        public void setImmersive(Boolean immersive) {
            this.immersive = immersive;
        }

        public Boolean getEffective() {
            return effective;
        }

        public void setEffective(Boolean effective) {
            this.effective = effective;
        }
    }
}
