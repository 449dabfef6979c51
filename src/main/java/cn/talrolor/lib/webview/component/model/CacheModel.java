/*
 * Cache modes for loading a page; WebSetting always reports LOAD_DEFAULT.
 */
package cn.talrolor.lib.webview.component.model;

/**
 * 页面缓存模式
 */
public enum CacheModel {
    LOAD_NORMAL,
    LOAD_DEFAULT,
    LOAD_NO_CACHE,
    LOAD_CACHE_ONLY,
    LOAD_CACHE_ELSE_NETWORK
}
