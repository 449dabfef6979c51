/*
 * Immutable event carrying the token given at construction; nothing checks that value.
 */
package cn.talrolor.lib.webview.core.model;

/**
 * 页面清空token(登出)时发出，带旧token
 */
public class LogoutEvent {
    private final String token;

    public LogoutEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
