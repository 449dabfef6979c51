/*
 * Checks two effects of app start under Robolectric. First, Bugly's app id equals the "appId"
 * value in the bundled config_bugly.json asset. Second, a web screen opened through the component
 * registry gains an "exceptionUploader" JavaScript interface of Bugly's H5 type once its chrome
 * client reports full progress. The test opens a plain host activity and has the registry helper
 * open a URL from it. It then builds the DefaultWebViewActivity from the intent the host recorded,
 * and inspects the WebView inside it.
 */
package cn.talrolor.extension.base.bugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.webview.component.WebComponentRegistry;
import cn.talrolor.lib.webview.core.activity.DefaultWebViewActivity;

/**
 * Job 4, Bugly part: BuglyNode has initialised Bugly at app start from assets/config_bugly.json,
 * and a web screen's progress callback turns on Bugly's JavaScript monitor for its WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class BuglyNodeTest {

    /** The activity stack outlives the test in this JVM: leave it empty for the next test. */
    @After
    public void tearDown() {
        for (Activity activity : ActivityStack.getInstance().getAllActivities()) {
            ActivityStack.getInstance().remove(activity);
        }
    }

    @Test
    public void buglyStartsWithTheAssetAppIdAndThePageGetsTheJsMonitor() throws Exception {
        String config;
        // The expected id is read from the packaged asset itself, so the assertion follows
        // whatever that file holds rather than a fixed value.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("config_bugly.json")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(JSON.parseObject(config).getString("appId"), CrashReport.getAppID());

        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Under Robolectric, openUrl only records the started intent on the host's shadow; the
        // screen is built from that intent just below.
        WebComponentRegistry.getHelper().openUrl(host, "http://portal.example/gzyuiview/#/mine");
        DefaultWebViewActivity screen = Robolectric.buildActivity(DefaultWebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewGroup parent = screen.findViewById(cn.talrolor.lib.webview.core.R.id.lib_webview_component_fragment_webview_parent);
        // The parent's first child is the SDK WebView from com.tencent.smtt.sdk; getView gives the
        // platform WebView that Robolectric can shadow.
        WebView webView = (WebView) ((com.tencent.smtt.sdk.WebView) parent.getChildAt(0)).getView();
        ShadowWebView page = shadowOf(webView);
        // The interface is absent before any progress report, so the later assertion shows that
        // the callback is what adds it.
        assertNull(page.getJavascriptInterface("exceptionUploader"));

        // Reporting 100 drives the client the way a fully loaded page would.
        page.getWebChromeClient().onProgressChanged(webView, 100);
        assertTrue(page.getJavascriptInterface("exceptionUploader") instanceof H5JavaScriptInterface);
    }
}
