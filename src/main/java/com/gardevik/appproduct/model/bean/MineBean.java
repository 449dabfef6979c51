package com.gardevik.appproduct.model.bean;

import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;

/**
 * "我的"页面的一行：标题、图标和点击打开的H5完整地址（type）
 */
@Keep
public class MineBean {

    private String title;
    @DrawableRes
    private int icon;
    private String type;

    public MineBean(String title, @DrawableRes int icon, String type) {
        this.title = title;
        this.icon = icon;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
