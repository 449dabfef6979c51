/*
 * Tests MessageFrament and MineFrament by adding each to a bare FragmentActivity with commitNow()
 * and polling the main looper until a text view shows the expected server data. A fresh AppServer
 * for each test supplies tokens, users and messages, and AuthStore holds the token and user the
 * fragments read. waitForText() is the only wait; the assertions after it read views that are
 * filled in by then.
 */
package com.gardevik.appproduct.frament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.gardevik.appproduct.msg.MessageManager;
import com.gardevik.gzhjy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;
import cn.talrolor.lib.util.utils.AuthStore;

/**
 * The message and mine pages against the server replacement: the unread summary reaches the
 * message rows through MessageManager and MessageEvent, the mine page shows the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    private AppServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        server = AppServer.start();
        // A plain FragmentActivity is enough as host, since the fragments are added to its content
        // view.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private View show(Fragment fragment) {
        // commitNow() runs the transaction at once, so the fragment's view exists when it is
        // returned.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** Runs the main looper until the text view shows the expected text (requests are async). */
    private static void waitForText(View root, int id, String expected) {
        TextView view = (TextView) root.findViewById(id);
        long end = System.currentTimeMillis() + 60000;
        // On timeout the loop just ends, and the assertEquals below fails showing the text
        // actually there.
        while (System.currentTimeMillis() < end && !expected.contentEquals(view.getText())) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt during the wait fails the test.
                throw new AssertionError(e);
            }
        }
        assertEquals(expected, view.getText().toString());
    }

    @Test
    public void messagePageShowsTheSummaryAndUnreadCountsTheServerComputed() {
        // Signs in as 1001 without binding a regId.
        AuthStore.setAuthToken(server.login("1001", null));
        server.addMessage("1001", "secretary", "您的保证金已退还");
        View root = show(new MessageFrament());

        // The unread request is sent explicitly; its answer reaches the rows through
        // MessageManager.
        MessageManager.getInstance().requestUnReadMsgCount();

        waitForText(root, R.id.item_msg_help_content, "您的保证金已退还");
        assertEquals("您有一个待确认的投标保证金", ((TextView) root.findViewById(R.id.item_msg_notice_content)).getText().toString());
        TextView backlogBadge = (TextView) root.findViewById(R.id.item_msg_notice_unread_tv);
        assertEquals(View.VISIBLE, backlogBadge.getVisibility());
        // Backlog count 2 and help count 1 are the values the server computed.
        assertEquals("2", backlogBadge.getText().toString());
        assertEquals("1", ((TextView) root.findViewById(R.id.item_msg_help_unread_tv)).getText().toString());
    }

    @Test
    public void minePageShowsTheUserNameAndCompany() {
        AuthStore.setAuthToken(server.login("1002", null));
        AuthStore.setUserId("1002");
        View root = show(new MineFrament());

        // Loading the page stores the name and phone in AuthStore as well as showing them.
        waitForText(root, R.id.app_mine_name, "李四");
        assertEquals("示例造价咨询有限公司", ((TextView) root.findViewById(R.id.app_mian_login)).getText().toString());
        assertEquals("李四", AuthStore.getUserName());
        assertEquals("13800001002", AuthStore.getUserPhone());
    }

    @Test
    public void minePageWithoutTokenAsksToLogIn() {
        AuthStore.setAuthToken("");
        // A stale name is preset so the test can check it gets cleared.
        AuthStore.setUserName("张三");
        View root = show(new MineFrament());

        assertEquals("点击登录", ((TextView) root.findViewById(R.id.app_mine_name)).getText().toString());
        assertEquals("登录后开启更多功能", ((TextView) root.findViewById(R.id.app_mian_login)).getText().toString());
        // With no token, the page clears the stored user name.
        assertTrue(AuthStore.getUserName().isEmpty());
    }
}
