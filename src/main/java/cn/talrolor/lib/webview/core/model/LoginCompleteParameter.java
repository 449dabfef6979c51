/*
 * Carries the single userId field parsed from the page's login-complete call; it stays null until
 * set.
 */
package cn.talrolor.lib.webview.core.model;

import android.support.annotation.Keep;

/**
 * auth.loginComplete('{"userId"}')
 */
@Keep
public class LoginCompleteParameter {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
