package cn.talrolor.lib.webview.component.marker;

/**
 * 标记接口
 */
public interface Marker {

}
