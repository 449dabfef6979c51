/*
 * Layout algorithm choices; WebSetting always reports NORMAL.
 */
package cn.talrolor.lib.webview.component.model;

/**
 * 页面排版方式
 */
public enum LayoutMode {
    NORMAL,
    SINGLE_COLUMN,
    NARROW_COLUMNS
}
