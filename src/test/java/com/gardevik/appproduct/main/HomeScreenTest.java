/*
 * Runs HomeActivity under Robolectric against a local AppServer that each test starts and shuts
 * down, so every test sees fresh server data. Answers are handled on the main looper, so the
 * helpers idle that looper until the views they need are filled. They also read the URL from the
 * next activity the screen starts. The tests cover the home page sections, taps on apps with and
 * without login, the message tab and its unread badge, and refresh on resume. Sign-in state comes
 * from a static AuthStore token, so each test that depends on it sets the token before launching.
 */
package com.gardevik.appproduct.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.frament.HomeFrament;
import com.gardevik.gzhjy.R;
import com.gongwen.marqueen.SimpleMarqueeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import appserver.AppServer;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;
import cn.talrolor.lib.widget.banner.BannerWrapperView;

/**
 * The tab host and its home page against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private AppServer server;

    @Before
    public void setUp() {
        // A new server per test keeps edits such as removeIf, addMessage and login from reaching
        // the next test.
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Runs the main looper (requests answer on it) until the condition holds. */
    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The 60-second limit turns a condition that never holds into a failure that names what
        // was awaited, instead of a hang.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // idle runs the queued main-looper tasks, where responses are delivered, and the 20 ms
            // sleep gives the server threads time to answer before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets the fragments' fast-double-click window pass before the next tap. */
    private static void nextTap() {
        // idleFor moves the main looper clock forward one second, so code that compares tap times
        // sees enough of a gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static HomeActivity launch() {
        // setup takes the activity through create, start and resume, so the fragments exist and
        // their first requests have gone out.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static RecyclerView apps(HomeActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.noun_rv);
    }

    /**
     * Only the grid's attached child views are searched, so an app scrolled out of view is not
     * found. A missing name throws instead of returning null, so a bare call works as an
     * assertion.
     */
    private static View appNamed(HomeActivity activity, String name) {
        RecyclerView grid = apps(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = (TextView) grid.getChildAt(i).findViewById(R.id.item_noun_name);
            if (name.contentEquals(label.getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no app " + name);
    }

    private static String startedUrl(HomeActivity activity) {
        // getNextStartedActivity consumes the intent, so each call checks the next start. Null
        // means nothing was started and fails the assertion.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(DefaultWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    private static TextView dialogButton(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    @Test
    public void homePageShowsBannerNoticesAppsBidsAndTradesFromTheServer() throws Exception {
        final HomeActivity activity = launch();
        final BannerWrapperView banner = (BannerWrapperView) activity.findViewById(R.id.mBanner);
        final SimpleMarqueeView marquee = (SimpleMarqueeView) activity.findViewById(R.id.simpleMarqueeView);
        final RecyclerView bids = (RecyclerView) activity.findViewById(R.id.bid_rv);
        final RecyclerView trades = (RecyclerView) activity.findViewById(R.id.deal_rv);
        // Each section is filled by its own request, so the wait covers all five before any of
        // them is asserted.
        waitUntil("home data", () -> banner.getVisibility() == View.VISIBLE && marquee.getChildCount() > 0
                && apps(activity).getChildCount() > 0 && bids.getChildCount() > 0 && trades.getChildCount() > 0);

        // Banner: the three news of its channel, looping (one extra page at each end), one dot each.
        assertEquals(5, banner.getViewPager().getAdapter().getCount());
        // The separate image view mBanner_img stays GONE while the pager shows news.
        assertEquals(View.GONE, activity.findViewById(R.id.mBanner_img).getVisibility());
        // There are three dots for the three real pages, not five; the two extra looping pages get
        // none.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.mBanner_indicatorView)).getChildCount());
        TextView firstBanner = (TextView) banner.getViewPager().getChildAt(0).findViewById(R.id.item_banner_title);
        assertNotNull(firstBanner);

        // Notices of the marquee channel, newest first, flipping since there are several.
        assertEquals(3, marquee.getChildCount());
        // Newest first: index 0 holds the latest of the three notices and index 2 the oldest.
        assertEquals("关于元旦期间开标安排的通知", ((TextView) marquee.getChildAt(0)).getText().toString());
        assertEquals("系统维护公告", ((TextView) marquee.getChildAt(2)).getText().toString());
        assertTrue(marquee.isFlipping());

        // The default home apps plus the local "更多".
        assertEquals(5, apps(activity).getAdapter().getItemCount());
        // appNamed throws when an app is missing, so these calls are assertions.
        appNamed(activity, "标讯订阅");
        appNamed(activity, "更多");

        // Today's bids as the server lists them.
        assertEquals(3, bids.getAdapter().getItemCount());
        assertEquals("城区道路改造工程施工总承包",
                ((TextView) bids.getChildAt(0).findViewById(R.id.item_bid_name)).getText().toString());

        // Tender notices (type 1) of the trade channel only.
        assertEquals(2, trades.getAdapter().getItemCount());
        assertEquals("城区道路改造工程施工招标公告",
                ((TextView) trades.getChildAt(0).findViewById(R.id.item_deal_title)).getText().toString());

        // All notices withdrawn: on refresh the old ones leave the marquee (a tap would find none).
        synchronized (server.getData()) {
            // The server's JSON is edited while its threads may be answering requests, so the edit
            // runs under the data object's lock.
            server.getData().getJSONArray("news").removeIf(n -> "5237496".equals(((JSONObject) n).getString("channelId")));
        }
        ((HomeFrament) activity.getSupportFragmentManager().findFragmentByTag("HomeFrament")).goRefresh();
        waitUntil("notices gone", () -> marquee.getChildCount() == 0);
    }

    @Test
    public void appTapOpensItsPageAndLoginGatedAppAsksToLogInFirst() throws Exception {
        // An empty token makes the app treat the user as signed out.
        AuthStore.setAuthToken("");
        // The controller is kept so the test can pause and resume the activity after the login
        // step.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity activity = controller.get();
        // Five children means the app grid has been filled from the server.
        waitUntil("apps", () -> apps(activity).getChildCount() == 5);
        // This wait comes before the first tap, so the fast-double-click check does not swallow
        // it.
        nextTap();

        appNamed(activity, "交易信息").performClick();
        assertEquals(DomainManager.getH5Url("/trading"), startedUrl(activity));

        nextTap();
        appNamed(activity, "标讯订阅").performClick();
        // A login-gated app starts nothing and shows the login dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录后查看我的订阅信息",
                dialogButton(dialog, cn.talrolor.lib.util.R.id.lib_utils_login_center_note_tv).getText().toString());
        nextTap();
        // The confirm button is tapped only after another tap window, for the same double-click
        // reason.
        dialogButton(dialog, cn.talrolor.lib.util.R.id.lib_utils_login_center_confirm_tv).performClick();
        // Confirming opens the login page in the web view and dismisses the dialog.
        assertEquals(DomainManager.getH5LoginUrl(), startedUrl(activity));
        assertFalse(dialog.isShowing());

        // Back with a token, the page chosen before the login opens.
        AuthStore.setAuthToken(server.login("1001", null));
        // pause and resume make the activity check the token again and open the page it kept from
        // before the login.
        controller.pause().resume();
        assertEquals(DomainManager.getH5Url("/subscribe"), startedUrl(activity));
    }

    @Test
    public void messageTabAsksToLogInWithoutToken() {
        AuthStore.setAuthToken("");
        HomeActivity activity = launch();

        // With no token, tapping the message tab shows the login dialog instead of switching tabs.
        activity.findViewById(R.id.app_fragment_main_msg_ll).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("登录后查看我的消息",
                dialogButton(dialog, cn.talrolor.lib.util.R.id.lib_utils_login_center_note_tv).getText().toString());
        // The selection stays on the home tab because the tab switch did not happen.
        assertFalse(activity.findViewById(R.id.app_fragment_main_msg_ll).isSelected());
        assertTrue(activity.findViewById(R.id.app_fragment_main_home_ll).isSelected());
        // Without a token the unread badge stays INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.app_fragment_main_msg_unread_tv).getVisibility());
        // First launch shows the home page alone, not all three tabs on top of each other.
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("MessageFrament").isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("MineFrament").isVisible());
    }

    @Test
    public void messageTabWithTokenShowsThePageAndTheServersUnreadCount() throws Exception {
        // server.login issues a token for user 1001, and the added message belongs to that user.
        AuthStore.setAuthToken(server.login("1001", null));
        server.addMessage("1001", "secretary", "您的保证金已退还");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity activity = controller.get();

        activity.findViewById(R.id.app_fragment_main_msg_ll).performClick();
        // idle runs the fragment transactions and requests queued by the tab switch.
        shadowOf(Looper.getMainLooper()).idle();

        final TextView badge = (TextView) activity.findViewById(R.id.app_fragment_main_msg_unread_tv);
        waitUntil("unread badge", () -> badge.getVisibility() == View.VISIBLE);
        // The badge shows the server's unread count for 1001, which includes the message added
        // above.
        assertEquals("3", badge.getText().toString());
        assertTrue(activity.findViewById(R.id.app_fragment_main_msg_ll).isSelected());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MessageFrament").isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("HomeFrament").isVisible());

        // A new intent (e.g. "go home" from elsewhere) brings the home tab back.
        activity.onNewIntent(new Intent(activity, HomeActivity.class));
        // The new intent switches tabs through main-looper work, so the looper is idled before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.app_fragment_main_home_ll).isSelected());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("HomeFrament").isVisible());

        // Signed out elsewhere: back on the home screen the count is 0 and the badge hides.
        AuthStore.setAuthToken("");
        // Resuming with an empty token fetches the count again, and the badge must hide.
        controller.pause().resume();
        waitUntil("badge hidden", () -> badge.getVisibility() == View.INVISIBLE);
    }
}
