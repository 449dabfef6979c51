/*
 * Tests how the app keeps a session: login through the H5 page's "auth" interface, the daily token
 * refresh and the single-device check on resume, refreshing after a 401 and the sign-out dialog.
 * Each test gets a fresh AppServer; setUp empties the process-wide ActivityStack and waits for a
 * regId report, so push registration is done before the test starts. signIn() sets AuthStore as a
 * finished login would, then a plain Activity is started to run the resume hooks and waitUntil()
 * polls until the token, date or dialog changes. reports() and tokensOf() synchronize on the
 * server's shared JSON data, which requests change from other threads, and tearDown drains
 * outstanding requests before shutting the server down.
 */
package com.gardevik.appproduct.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.gzhjy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import appserver.AppServer;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.date.DateUtils;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import cn.talrolor.lib.webview.core.jsinterface.auth.AuthJSInterface;

/**
 * Login, token refresh and the single-device check as the app joins them: the page object "auth",
 * AppNode's resume hooks, NetworkExtension's 401 handling and LoginManager, against the server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // Activities of earlier tests in this JVM stay in the process-wide stack.
        for (Activity stale : ActivityStack.getInstance().getAllActivities()) {
            ActivityStack.getInstance().remove(stale);
        }
        // Push registration at app start stores this device's regId and reports it, still unbound.
        waitUntil(() -> !reports().isEmpty());
    }

    @After
    public void tearDown() {
        // Requests still on their way (re-sends after a refresh) finish here, not in the next test.
        while (server.takeRequest(500) != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.shutdown();
    }

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // Unlike a throwing timeout, this loop just ends after 60 seconds; the final assertTrue
        // then fails.
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private JSONArray reports() {
        synchronized (server.getData()) {
            return new JSONArray(server.getData().getJSONArray("regIdReports"));
        }
    }

    /** Tokens the server has issued for the user so far (login and every refresh issue one). */
    private int tokensOf(String userId) {
        // The "tokens" object maps each issued token to its owner's userId, so counting values
        // equal to the id counts its tokens: after a login and one refresh, 2.
        JSONObject data = server.getData();
        synchronized (data) {
            int count = 0;
            for (Object owner : data.getJSONObject("tokens").values()) {
                count += userId.equals(owner) ? 1 : 0;
            }
            return count;
        }
    }

    /** A signed-in session as the login page leaves it, on this device. */
    private void signIn(String userId) {
        // The token is bound to this device's regId, as a real login would do.
        AuthStore.setAuthToken(server.login(userId, AuthStore.getRegId()));
        AuthStore.setUserInfo("{\"userId\":\"" + userId + "\"}");
        AuthStore.setUserId(userId);
        AuthStore.setLogin(userId);
        // Stamps today's server date, so the resume hook counts the token as refreshed today.
        AuthStore.setDate(DateUtils.formatDate(DateUtils.currentServerTimeMillis()));
    }

    @Test
    public void pageLoginStoresTheSessionAndBringsTheAppBackHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Signed out when the tab is tapped, whatever answers of earlier tests arrived meanwhile.
        shadowOf(Looper.getMainLooper()).idle();
        AuthStore.setAuthToken("");
        // The login-gated message tab asks first; its confirm opens the H5 login page.
        home.findViewById(R.id.app_fragment_main_msg_ll).performClick();
        // The confirm button of the login prompt opens the H5 login page.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_utils_login_center_confirm_tv).performClick();
        Intent loginIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(DomainManager.getH5LoginUrl(), loginIntent.getStringExtra("url"));
        // The login page is built from the captured intent, as the system would start it.
        DefaultWebViewActivity loginPage = Robolectric.buildActivity(DefaultWebViewActivity.class, loginIntent)
                .setup().get();

        // The page signs in at the server and hands the session over through "auth".
        String token = server.login("1001", null);
        WebView webView = findWebView(loginPage.getWindow().getDecorView());
        // The object the page would call, registered on the WebView under the name "auth".
        AuthJSInterface auth = (AuthJSInterface) shadowOf(webView).getJavascriptInterface("auth");
        auth.updateToken(token);
        auth.userInfoData("{\"userId\":\"1001\",\"userName\":\"zhangsan\"}");
        // Calls in the order a page would: token, user info, then login complete.
        auth.loginComplete("{\"userId\":\"1001\"}");

        assertEquals(token, auth.getToken());
        assertEquals("1001", AuthStore.getUserId());
        assertEquals("1001", AuthStore.getLogin());
        assertTrue(auth.getUserInfoData().contains("zhangsan"));
        assertFalse(auth.getDateRefresh());
        // Login completion starts HomeActivity again.
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void staleTokenIsRefreshedOnceADayOnResume() throws Exception {
        signIn("1001");
        // A past date makes the next resume treat the token as stale.
        AuthStore.setDate("2000-01-01");
        final String stale = AuthStore.getAuthToken();
        // setup() reaches onResume, which runs the resume hooks.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        waitUntil(() -> !stale.equals(AuthStore.getAuthToken()));
        assertEquals(DateUtils.formatDate(DateUtils.currentServerTimeMillis()), AuthStore.getDate());
        // Two tokens for 1001: the login and one refresh.
        assertEquals(2, tokensOf("1001"));

        // The same day, a resume sends no refresh.
        activity.pause().resume();
        // Real time for any request to go out, then an idle; the count staying at 2 shows no
        // refresh was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tokensOf("1001"));
    }

    @Test
    public void refreshAnsweredWithoutDataStillCountsForTheDay() throws Exception {
        signIn("1001");
        // The server knows no user 9999 and answers the refresh with code 1 and no data.
        AuthStore.setUserInfo("{\"userId\":\"9999\"}");
        AuthStore.setDate("2000-01-01");
        Robolectric.buildActivity(Activity.class).setup();
        String today = DateUtils.formatDate(DateUtils.currentServerTimeMillis());
        waitUntil(() -> today.equals(AuthStore.getDate()));
        // A refresh without data leaves the stored user info as it was, yet the date is still
        // updated.
        assertEquals("{\"userId\":\"9999\"}", AuthStore.getUserInfo());
    }

    @Test
    public void tokenTheServerRejectsIsRefreshedAndTheCheckSentAgain() throws Exception {
        signIn("1001");
        // A token the server never issued, which it answers with 401.
        AuthStore.setAuthToken("stale-token");
        // The single-device check on resume gets code 401; NetworkExtension refreshes and re-sends it.
        Robolectric.buildActivity(Activity.class).setup();
        waitUntil(() -> !"stale-token".equals(AuthStore.getAuthToken()));
        synchronized (server.getData()) {
            // The new token is one the server has bound to 1001.
            assertEquals("1001", server.getData().getJSONObject("tokens").getString(AuthStore.getAuthToken()));
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1001", AuthStore.getLogin());
        // The 401 ended in a refresh, not in the sign-out dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void secondDeviceSignsTheFirstOutAndOkOpensTheLoginPage() throws Exception {
        signIn("1001");
        // The same user signs in again with another regId, which the first device's check then
        // reports.
        server.login("1001", "second-device");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.login_out_content)).getText().toString();
        assertTrue(text, text.contains("在另一台Android登录了示例平台"));
        // users[0] is 1001; its bindingDate must appear in the dialog text.
        JSONObject user = server.getData().getJSONArray("users").getJSONObject(0);
        assertEquals("1001", user.getString("userId"));
        assertTrue(text.contains(user.getString("bindingDate")));
        assertEquals("", AuthStore.getAuthToken());
        assertEquals("", AuthStore.getLogin());
        // The sign-out cleared token, login and regId.
        assertEquals("", AuthStore.getRegId());

        dialog.findViewById(R.id.ok_bt).performClick();
        assertTrue(LoginManager.isIsGoLogin());
        // OK starts the H5 login page from this activity.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(DefaultWebViewActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(DomainManager.getH5LoginUrl(), login.getStringExtra("url"));
    }

    @Test
    public void phoneTakenByAnotherUserSignsOutWithTheUserNameToLogInWith() throws Exception {
        signIn("1001");
        AuthStore.setUserName("张三");
        JSONObject data = server.getData();
        synchronized (data) {
            // Changed under the data lock so that the check on resume reports the phone as bound
            // to another user.
            data.getJSONArray("users").getJSONObject(1).put("telephone", "13800001001");
        }
        Robolectric.buildActivity(Activity.class).setup();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        String text = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.login_out_content))
                .getText().toString();
        assertTrue(text, text.startsWith("原手机号已被其他用户绑定"));
        // The dialog names the user name stored on this device.
        assertTrue(text, text.contains("用户名 (张三)"));
        assertEquals("", AuthStore.getAuthToken());
    }

    /**
     * Depth-first search that returns the first WebView found, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
