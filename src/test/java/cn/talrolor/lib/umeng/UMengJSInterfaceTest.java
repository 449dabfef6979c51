/*
 * Checks the "umeng" JavaScript interface of a DefaultWebViewActivity: share choices in the bottom
 * dialog, copying a tagged link, and analytics events. RecordingMobclickAgent replaces
 * MobclickAgent.onEvent through a Robolectric shadow. It keeps each id and a copy of its attribute
 * map in static lists, which setUp clears before every test. setUp opens a detail page from the
 * top activity and pulls the interface out of the web view's shadow. choose then sends the fixed
 * SHARE JSON, clicks one dialog button and asserts that the dialog closed.
 */
package cn.talrolor.lib.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.talrolor.lib.umeng.jsinterface.UMengJSInterface;
import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;

/**
 * The page object "umeng" as a web page gets it: share through the bottom dialog and analytics
 * events. MobclickAgent is watched at its entry point (it is the served SDK).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UMengJSInterfaceTest.RecordingMobclickAgent.class)
public class UMengJSInterfaceTest {
    /**
     * Share JSON given to showShare; its url is the base of the link the copy choice puts on the
     * clipboard.
     */
    private static final String SHARE = "{\"title\":\"公告\",\"url\":\"http://portal.example/gzyuiview/#/detail?dataId=N1001\","
            + "\"description\":\"详情\",\"contentType\":\"公告\",\"contentName\":\"N1001\"}";

    private DefaultWebViewActivity screen;
    private UMengJSInterface umeng;

    @Implements(MobclickAgent.class)
    public static class RecordingMobclickAgent {
        /**
         * Static because the shadowed method is static. Both lists are indexed by call order, so
         * index 0 is the first event recorded.
         */
        static final List<String> ids = new ArrayList<>();
        static final List<Map<String, String>> attributes = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String id, Map<String, String> map) {
            ids.add(id);
            // Stores a copy, so the recorded attributes stay as they were at the call even if the
            // caller reuses its map.
            attributes.add(new HashMap<>(map));
        }
    }

    @Before
    public void setUp() {
        RecordingMobclickAgent.ids.clear();
        RecordingMobclickAgent.attributes.clear();
        Robolectric.buildActivity(FragmentActivity.class).setup();
        // The page is opened from the top activity, and its queued intent builds the web screen.
        Activity top = ActivityStack.getInstance().getTop();
        WebComponentRegistry.getHelper().openUrl(top, "http://portal.example/gzyuiview/#/detail");
        screen = Robolectric.buildActivity(DefaultWebViewActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        ViewGroup parent = screen.findViewById(cn.talrolor.lib.webview.core.R.id.lib_webview_component_fragment_webview_parent);
        // Unwraps the platform WebView so its shadow can return the object registered under
        // "umeng".
        WebView webView = (WebView) ((com.tencent.smtt.sdk.WebView) parent.getChildAt(0)).getView();
        umeng = (UMengJSInterface) shadowOf(webView).getJavascriptInterface("umeng");
    }

    private void choose(int buttonId) {
        umeng.showShare(SHARE);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }

    private static String toastText() {
        return textOf(ShadowToast.getLatestToast().getView());
    }

    /**
     * Collects text depth-first from every TextView under the toast's custom view; for example, an
     * icon next to a label yields just the label.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        // The instanceof test runs on every pass, so a plain non-text View yields an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(textOf(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void shareToWeChatReportsSuccessAndCountsTheShare() {
        choose(R.id.lib_util_share_wx);
        assertTrue(toastText().contains("分享成功"));
        // The share choice records one event with id btn_app_share and a ShareMedia attribute
        // naming the chosen target.
        assertEquals("btn_app_share", RecordingMobclickAgent.ids.get(0));
        assertEquals("微信好友", RecordingMobclickAgent.attributes.get(0).get("ShareMedia"));
    }

    @Test
    public void copyPutsTheTaggedLinkOnTheClipboard() {
        choose(R.id.lib_util_share_copy);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is SHARE's url with share=true and tofrom=copy appended.
        assertEquals("http://portal.example/gzyuiview/#/detail?dataId=N1001&share=true&tofrom=copy", clipboard.getText().toString());
        assertTrue(toastText().contains("复制成功"));
    }

    @Test
    public void eventRecordsEachItemUnderItsIdWithGuestFields() {
        umeng.event("{\"id\":\"page_news\",\"list\":[{\"key\":\"Title\",\"value\":\"公告\"},{\"key\":\"Source\",\"value\":\"首页\"}]}");
        shadowOf(Looper.getMainLooper()).idle();
        // Two list items give two calls under the same id. The second map holds its own item's
        // key, a guest name field and one more entry, three in all.
        assertEquals(2, RecordingMobclickAgent.ids.size());
        assertEquals("page_news", RecordingMobclickAgent.ids.get(1));
        Map<String, String> second = RecordingMobclickAgent.attributes.get(1);
        assertEquals("首页", second.get("Source"));
        assertEquals("游客", second.get("name"));
        assertEquals(3, second.size());
    }
}
