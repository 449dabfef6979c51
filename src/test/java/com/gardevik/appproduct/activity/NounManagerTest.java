/*
 * Tests NounManagerActivity against a fresh AppServer started in setUp and shut down in tearDown.
 * Activities are created through launch(), or added to started by hand, so tearDown can destroy
 * them all and then check that the ActivityStack is back to its starting size. Because server
 * replies arrive asynchronously, the tests poll with waitUntil(), and they wait out the double-tap
 * guard with nextTap() before each tap. Through the navigation bar's right button they enter and
 * leave edit mode, move apps between the home list (me_noun_rv) and the more list (more_noun_rv),
 * and check the saved order, the toasts and the login prompt.
 */
package com.gardevik.appproduct.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.gardevik.appproduct.frament.BaseFragment;
import com.gardevik.appproduct.main.HomeActivity;
import com.gardevik.gzhjy.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.DefaultItemTouchHelper;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.AppServer;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.utils.AuthStore;
import cn.talrolor.lib.widget.navigationbar.impl.DefaultNavigationBar;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;

/**
 * The all-apps manager against the server replacement: lists, edit mode, saving, login gating.
 */
@RunWith(RobolectricTestRunner.class)
public class NounManagerTest {

    private AppServer server;
    /**
     * Every controller created in a test, destroyed in tearDown in creation order.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The stack size before the test; tearDown asserts it again, so a test that leaves an activity
     * registered fails.
     */
    private int activitiesBefore;
    private Field lastClickTime;
    private long lastClickTimeBefore;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        activitiesBefore = ActivityStack.getInstance().getAllActivities().size();
        // The double-tap guard is one static time for all screens, while the clock restarts with
        // each test: start from none and put the old value back afterwards.
        lastClickTime = BaseFragment.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        // Static field, so it is read and written with a null receiver.
        lastClickTimeBefore = lastClickTime.getLong(null);
        lastClickTime.setLong(null, 0L);
    }

    @After
    public void tearDown() throws Exception {
        lastClickTime.setLong(null, lastClickTimeBefore);
        for (ActivityController<?> controller : started) {
            // Takes each activity through pause, stop and destroy so the stack-size check after
            // the loop can pass.
            controller.pause().stop().destroy();
        }
        server.shutdown();
        assertEquals(activitiesBefore, ActivityStack.getInstance().getAllActivities().size());
    }

    private <T extends android.app.Activity> T launch(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        started.add(controller);
        return controller.get();
    }

    /** Runs the main looper (responses arrive on it) until the condition holds, then lets late answers land. */
    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Gives up after 60 seconds of wall time; each pass idles the main looper and sleeps 20 ms
        // so replies from background threads can post.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // After the condition holds, ten more rounds of a 30 ms sleep and an idle, about 300 ms,
        // let replies that land just after be handled before the assertions.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the fast-double-click window pass before the next tap. */
    private static void nextTap() {
        // Advances the looper's clock by one second, not wall time, so the wait costs nothing in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static RecyclerView list(NounManagerActivity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private static int count(NounManagerActivity activity, int id) {
        RecyclerView.Adapter<?> adapter = list(activity, id).getAdapter();
        // A list without an adapter yet counts as empty, so polling can begin before any data
        // arrives.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Searches only attached child views, so an entry not laid out is not found; the test fails if
     * no label matches.
     */
    private static View appNamed(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = (TextView) grid.getChildAt(i).findViewById(R.id.item_noun_name);
            if (name.contentEquals(label.getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no app " + name);
    }

    private static NavigationBar bar(NounManagerActivity activity) {
        ViewGroup container = activity.findViewById(R.id.lib_navbar_fl);
        // The bar is taken as the first child of lib_navbar_fl and cast to DefaultNavigationBar.
        return (DefaultNavigationBar) container.getChildAt(0);
    }

    private static String toastText() {
        // Reads the latest toast's view; when no toast has been shown getLatestToast() gives null
        // and this throws.
        View view = ShadowToast.getLatestToast().getView();
        return textOf(view);
    }

    /**
     * Joins the texts of all TextViews depth-first with no separator; a TextView ends the walk at
     * that branch.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void appMovedToHomeAndSavedShowsOnTheHomePage() throws Exception {
        String regId = "reg-manager-1001";
        AuthStore.setRegId(regId);
        AuthStore.setUserId("1001");
        // Signs in as user 1001 with the token the server issues for this regId.
        AuthStore.setAuthToken(server.login("1001", regId));
        final NounManagerActivity manager = launch(NounManagerActivity.class);
        // Besides the counts, the more list must have its four entries laid out so appNamed can
        // find them.
        waitUntil("both lists", () -> count(manager, R.id.me_noun_rv) == 4 && count(manager, R.id.more_noun_rv) == 4
                && list(manager, R.id.more_noun_rv).getChildCount() == 4);

        NavigationBar bar = bar(manager);
        assertEquals("全部应用", bar.getTitleView().getTextString());
        assertEquals("管理", bar.getRightButton().getTextString());
        nextTap();
        // The first tap enters edit mode, switching the label from 管理 to 完成.
        bar.getRightButton().getView().performClick();
        assertEquals("完成", bar.getRightButton().getTextString());

        nextTap();
        // In edit mode an app tapped in the more list moves to the home list: home 4+1=5, more
        // 4-1=3.
        appNamed(list(manager, R.id.more_noun_rv), "办事指南").performClick();
        assertEquals(5, count(manager, R.id.me_noun_rv));
        assertEquals(3, count(manager, R.id.more_noun_rv));

        // The home list is full: a sixth app is refused and stays where it was.
        shadowOf(Looper.getMainLooper()).idle();
        nextTap();
        appNamed(list(manager, R.id.more_noun_rv), "保证金").performClick();
        assertEquals("首页最多可添加5个功能", toastText());
        assertEquals(5, count(manager, R.id.me_noun_rv));

        // Two drag steps take 交易信息 from the first place to the third; a tap then moves that app.
        RecyclerView me = list(manager, R.id.me_noun_rv);
        // Reaches SwipeRecyclerView's private touch helper by reflection, so the move listener can
        // be called without simulated touch gestures.
        Field touchHelper = SwipeRecyclerView.class.getDeclaredField("mItemTouchHelper");
        touchHelper.setAccessible(true);
        OnItemMoveListener drag = ((DefaultItemTouchHelper) touchHelper.get(me)).getOnItemMoveListener();
        // The same holder is passed both times, moving it from position 0 to 1 and then from 1 to
        // 2.
        RecyclerView.ViewHolder dragged = me.findViewHolderForAdapterPosition(0);
        drag.onItemMove(dragged, me.findViewHolderForAdapterPosition(1));
        drag.onItemMove(dragged, me.findViewHolderForAdapterPosition(2));
        shadowOf(Looper.getMainLooper()).idle();
        nextTap();
        // Tapping a home app in edit mode takes it off the home list: 5 becomes 4.
        appNamed(me, "交易信息").performClick();
        assertEquals(4, count(manager, R.id.me_noun_rv));

        nextTap();
        // The second tap leaves edit mode and sends the save, switching the label back to 管理.
        bar.getRightButton().getView().performClick();
        assertEquals("管理", bar.getRightButton().getTextString());
        // Done only when the server has an entry for 1001 and the latest toast reads 保存成功.
        waitUntil("saved", () -> server.getSavedApps("1001") != null && ShadowToast.getLatestToast() != null
                && "保存成功".equals(toastText()));
        JSONArray home = server.getSavedApps("1001").getJSONArray("homeLists");
        // The saved home list in its final order, as app ids.
        assertEquals("[\"H0002\",\"H0003\",\"H0005\",\"H0004\"]", home.toJSONString());

        // The home page of this device now shows the saved four, plus its own "更多".
        final HomeActivity activity = launch(HomeActivity.class);
        final RecyclerView apps = (RecyclerView) activity.findViewById(R.id.noun_rv);
        // Four saved apps plus the "更多" entry give five children.
        waitUntil("home apps", () -> apps.getChildCount() == 5);
        appNamed(apps, "办事指南");
    }

    @Test
    public void resumeKeepsTheUnsavedArrangementAndAFailedSaveHidesTheLoading() throws Exception {
        AuthStore.setRegId("reg-manager-1001");
        AuthStore.setAuthToken(server.login("1001", "reg-manager-1001"));
        // Built here instead of through launch() to keep the controller for pause and resume; it
        // is still added to started for tearDown.
        ActivityController<NounManagerActivity> controller = Robolectric.buildActivity(NounManagerActivity.class).setup();
        started.add(controller);
        final NounManagerActivity manager = controller.get();
        final View loading = manager.findViewById(R.id.noun_loading);
        // The loading view turning GONE marks the load as finished.
        waitUntil("both lists", () -> count(manager, R.id.more_noun_rv) == 4
                && list(manager, R.id.more_noun_rv).getChildCount() == 4 && loading.getVisibility() == View.GONE);
        NavigationBar bar = bar(manager);
        nextTap();
        bar.getRightButton().getView().performClick();
        nextTap();
        appNamed(list(manager, R.id.more_noun_rv), "办事指南").performClick();

        // Away and back while editing: still editing, with the app moved and dragging on.
        controller.pause().resume();
        waitUntil("resumed", () -> loading.getVisibility() == View.GONE);
        assertEquals(5, count(manager, R.id.me_noun_rv));
        assertEquals("完成", bar.getRightButton().getTextString());
        assertTrue(((SwipeRecyclerView) list(manager, R.id.me_noun_rv)).isLongPressDragEnabled());

        // The server is gone when saving: the loading view still hides once the lists are asked again.
        String port = String.valueOf(server.getPort());
        server.shutdown();
        // The JVM's standard HTTP proxy properties are pointed at the port the closed server used,
        // so the save request cannot connect there.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        nextTap();
        bar.getRightButton().getView().performClick();
        // The test passes only if the loading view is hidden again after the failed save.
        waitUntil("loading hidden", () -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void signedOutManagerHidesLoginOnlyAppsAndAsksToLogIn() throws Exception {
        AuthStore.setRegId("reg-manager-guest");
        // An empty token means signed out.
        AuthStore.setAuthToken("");
        final NounManagerActivity manager = launch(NounManagerActivity.class);
        // Signed out, the home list still has four apps while the more list has one.
        waitUntil("both lists", () -> count(manager, R.id.me_noun_rv) == 4 && count(manager, R.id.more_noun_rv) == 1
                && list(manager, R.id.me_noun_rv).getChildCount() == 4);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.noun_manager_is_login_bottom_ll).getVisibility());

        nextTap();
        // Tapped outside edit mode, this app opens the login prompt instead of its page.
        appNamed(list(manager, R.id.me_noun_rv), "标讯订阅").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The note view comes from the library's own resources, hence its separate R class.
        assertEquals("登录后查看我的订阅信息", ((TextView) dialog.findViewById(
                cn.talrolor.lib.util.R.id.lib_utils_login_center_note_tv)).getText().toString());
        dialog.dismiss();
    }
}
