/*
 * Immutable event whose token is fixed at construction and only read afterwards, with no check on
 * its value.
 */
package cn.talrolor.lib.webview.core.model;

/**
 * 页面登录完成或token更新时发出，带当前token
 */
public class UpdateTokenEvent {
    private final String token;

    public UpdateTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
