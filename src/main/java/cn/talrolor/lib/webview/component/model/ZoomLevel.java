/*
 * Default zoom choices. WebSetting returns whichever one its builder set, or null.
 */
package cn.talrolor.lib.webview.component.model;

/**
 * 页面默认缩放
 */
public enum ZoomLevel {
    FAR,
    MEDIUM,
    CLOSE
}
