/*
 * Robolectric tests of push delivery as the app joins it. Each test starts an AppServer and logs
 * in user 1001. restartPushNode runs PushNode.onCreate again and drains the main looper, standing
 * for an app start. The tests check three things: that the registration id is stored and reported
 * for the user; that a delivered message raises HomeActivity's unread badge and a tap on it opens
 * its web page, in a new task when no screen is open; and that the appPush JavaScript switch turns
 * delivery off in a way that lasts through a restart.
 */
package cn.valvofen.lib.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.AppServer;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import cn.valvofen.lib.push.jsinterface.PushJSInterface;

import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.appproduct.push.AppPushReceiver;
import com.gardevik.gzhjy.R;

/**
 * Push as the app joins it: PushNode registered at start, AppNode set AppPushReceiver, the push
 * service stand-in delivers to the manifest's MessageReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private AppServer server;

    @Before
    public void setUp() {
        // The application is fetched again before each test because Robolectric builds a new one
        // per test.
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start();
        AuthStore.setAuthToken(server.login("1001", null));
        AuthStore.setUserId("1001");
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of looper idling plus a 25 ms sleep, about ten seconds of waiting.
        // The final assertTrue fails the test if the condition still does not hold.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    private void restartPushNode() {
        // onCreate is called directly on a new PushNode so registration runs again inside the
        // test, with the application's own package name.
        new PushNode().onCreate(app, app.getPackageName(), true);
        // Idling runs whatever onCreate posted to the main looper before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationStoresTheRegIdAndReportsItForTheUser() throws Exception {
        restartPushNode();
        final String regId = MiPushClient.getRegId(app);
        // The id is in AuthStore as soon as restartPushNode returns; only the server report is
        // awaited.
        assertEquals(regId, AuthStore.getRegId());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The report to the server arrives off the main thread, so it is polled under user
                // 1001.
                return regId.equals(server.getRegId("1001"));
            }
        });
    }

    @Test
    public void deliveredMessageRaisesTheBadgeAndItsTapOpensItsPage() throws Exception {
        restartPushNode();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final TextView badge = (TextView) home.findViewById(R.id.app_fragment_main_msg_unread_tv);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The badge must first show the starting count of 2, so the later 3 can only come
                // from the pushed message.
                return "2".equals(badge.getText().toString());
            }
        });
        // The message is added on the server before delivery, so the count loaded after delivery
        // includes it.
        server.addMessage("1001", "backlog", "城区道路改造工程开标时间调整");
        MiPushMessage message = new MiPushMessage();
        message.setContent("城区道路改造工程开标时间调整");
        // The URL extra is a relative H5 path; the tap resolves it through DomainManager.getH5Url.
        message.setExtra(Collections.singletonMap(AppPushReceiver.EXTRA_URL, "/message/info/secretary?title=待办通知"));

        // deliverMessage returns true here because push is on. The last test shows it returning
        // false when push is off.
        assertTrue(MiPushClient.deliverMessage(app, message));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(badge.getText().toString());
            }
        });

        assertTrue(MiPushClient.clickMessage(app, message));
        shadowOf(Looper.getMainLooper()).idle();
        // With HomeActivity open, the page is started from it, so the intent is read from home's
        // shadow.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(DefaultWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(DomainManager.getH5Url("/message/info/secretary?title=待办通知"), page.getStringExtra("url"));

        // With no screen open the tap opens the page as a new task (the screens are put back after).
        List<Activity> open = ActivityStack.getInstance().getAllActivities();
        // Emptying ActivityStack sets up the case of no open screen; the same list is pushed back
        // in order right after the click.
        for (Activity activity : open) {
            ActivityStack.getInstance().remove(activity);
        }
        assertTrue(MiPushClient.clickMessage(app, message));
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity activity : open) {
            ActivityStack.getInstance().push(activity);
        }
        // With no activity to start from, the page is started from the application, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        page = shadowOf(app).getNextStartedActivity();
        assertEquals(DefaultWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void appPushTurnsPushOffAndOnAndOffSurvivesRestart() {
        // Building a FragmentActivity gives ActivityStack a top activity for openUrl to start
        // from.
        Robolectric.buildActivity(FragmentActivity.class).setup();
        Activity top = ActivityStack.getInstance().getTop();
        WebComponentRegistry.getHelper().openUrl(top, "http://portal.example/gzyuiview/#/mine/message");
        DefaultWebViewActivity screen = Robolectric.buildActivity(DefaultWebViewActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        ViewGroup parent = screen.findViewById(cn.talrolor.lib.webview.core.R.id.lib_webview_component_fragment_webview_parent);
        WebView webView = (WebView) ((com.tencent.smtt.sdk.WebView) parent.getChildAt(0)).getView();
        // appPush is read from the platform WebView that the SDK wrapper returns, in the same way
        // the PDF tests get appPDF.
        PushJSInterface appPush = (PushJSInterface) shadowOf(webView).getJavascriptInterface("appPush");
        MiPushMessage message = new MiPushMessage();
        message.setContent("新的待办");

        // Push starts on, so the test depends on no earlier test leaving it off.
        assertTrue(appPush.isPushEnabled());
        appPush.setPushEnabled(false);
        assertFalse(appPush.isPushEnabled());
        assertFalse(MiPushClient.deliverMessage(app, message));
        restartPushNode();
        // Still refused after restartPushNode, so the off setting is stored, not kept only in
        // memory.
        assertFalse(MiPushClient.deliverMessage(app, message));

        appPush.setPushEnabled(true);
        assertTrue(appPush.isPushEnabled());
        // Turning push back on restores delivery.
        assertTrue(MiPushClient.deliverMessage(app, message));
    }
}
