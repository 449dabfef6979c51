/*
 * Bridges the page's login state into native storage: JavaScript calls these methods to store or
 * read the auth token, user info, registration id and extra data in AuthStore, and token and login
 * changes are announced to native listeners through the default EventBus. Writers hand their work
 * to execute as a Runnable, while the getters read AuthStore directly on the thread that invokes
 * them and return at once. updateToken and getDateRefresh share the date saved in AuthStore: a
 * non-empty token records the formatted server time, and getDateRefresh reports whether that value
 * no longer matches.
 */
package cn.talrolor.lib.webview.core.jsinterface.auth;

import android.support.annotation.Keep;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.date.DateUtils;
import cn.talrolor.lib.util.log.Logger;
import cn.talrolor.lib.util.log.module.LogModule;
import cn.talrolor.lib.util.text2.StringUtils;
import cn.talrolor.lib.util.text2.ViewUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.model.LoginCompleteEvent;
import cn.talrolor.lib.webview.core.model.LoginCompleteParameter;
import cn.talrolor.lib.webview.core.model.LogoutEvent;
import cn.talrolor.lib.webview.core.model.UpdateTokenEvent;

import org.greenrobot.eventbus.EventBus;

@Keep
public class AuthJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void updateToken(final String token) {
        Logger.logInfo(LogModule.AUTH, "updateToken");
        execute(new Runnable() {
            @Override
            public void run() {
                // A null token is treated the same as an empty one, so both take the logout
                // branch.
                String localToken = token == null ? "" : token;
                if (StringUtils.isEmpty(localToken)) {
                    // The old token is read before it is overwritten so the LogoutEvent carries
                    // the token being discarded; swapping these steps would post an empty one.
                    String authToken = AuthStore.getAuthToken();
                    EventBus.getDefault().post(new LogoutEvent(authToken));
                    AuthStore.setAuthToken(localToken);
                } else {
                    AuthStore.setAuthToken(localToken);

                    // Only a non-empty token records the date; a logout leaves the previously
                    // saved date untouched.
                    String tempDate = DateUtils.formatDate(DateUtils.currentServerTimeMillis());
                    Log.d("获取时间戳", tempDate + "::");
                    AuthStore.setDate("" + tempDate);
                }
            }
        });
    }

    @JavascriptInterface
    public void userInfoData(final String userInfo) {
        Logger.logInfo(LogModule.AUTH, "userInfojson: [%s]", userInfo);
        execute(new Runnable() {
            @Override
            public void run() {
                // A null value is ignored, leaving the stored user info as it was.
                if (userInfo != null) {
                    AuthStore.setUserInfo(userInfo);
                }
            }
        });
    }

    @JavascriptInterface
    public String getUserInfoData() {
        String userInfo = AuthStore.getUserInfo();
        Logger.logInfo(LogModule.AUTH, "getUserInfoData: [%s]", userInfo);
        return userInfo;
    }

    @JavascriptInterface
    public String getToken() {
        String token = AuthStore.getAuthToken();
        // Unlike the other getters, the token value itself is not written to the log.
        Logger.logInfo(LogModule.AUTH, "getUserToken");
        return token;
    }

    @JavascriptInterface
    public String getUserInfoRegId() {
        String regid = AuthStore.getRegId();
        Logger.logInfo(LogModule.AUTH, "getUserRegidInfoData: [%s]", regid);
        return regid;
    }

    @JavascriptInterface
    public void loginComplete(final String json) {
        Logger.logInfo(LogModule.AUTH, "json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                // Even when the JSON fails to parse and parameter is null, both events below are
                // still posted, carrying whatever token is already stored.
                LoginCompleteParameter parameter = JsonUtils.parseObject(json, LoginCompleteParameter.class);
                if (parameter != null) {
                    // 保存userId
                    AuthStore.setUserId(parameter.getUserId());
                    // 登录标记：LoginManager 据此做单设备校验
                    AuthStore.setLogin(parameter.getUserId());
                }
                // 发送登录成功通知
                String token = AuthStore.getAuthToken();
                // UpdateTokenEvent is posted before LoginCompleteEvent, so token listeners receive
                // it ahead of the login notice.
                EventBus.getDefault().post(new UpdateTokenEvent(token));
                EventBus.getDefault().post(new LoginCompleteEvent());
            }
        });
    }

    @JavascriptInterface
    public void setExtraData(final String json) {
        Logger.logInfo(LogModule.AUTH, "json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                // The JSON is stored as given, with no parsing or null check here.
                AuthStore.setExtraData(json);
            }
        });
    }

    /**
     * Returns true when no date is saved or the saved date differs from the current formatted
     * server time, and false when they are equal or anything throws. For example, right after a
     * non-empty updateToken both strings come from the same formatDate call, so the result is
     * false until formatDate yields a different string.
     */
    @JavascriptInterface
    public boolean getDateRefresh() {
        Logger.logInfo(LogModule.WEBVIEW, "getDateRefresh");
        try {
            String tempDate = DateUtils.formatDate(DateUtils.currentServerTimeMillis());

            String tempOldDate = AuthStore.getDate();
            if (tempOldDate != null && !ViewUtils.isEmpty(tempOldDate)) {


                Log.d("获取时间戳", tempDate + "::" + tempOldDate);

                if (!tempDate.equals(tempOldDate)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached only after an exception, so a failure reports no refresh.
        return false;
    }
}
